/*
 * Hands the asset detail model to the wrapper's static convert method; the map argument is not
 * used.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.models.catalog.AssetDetailModel;

import java.util.Map;

public class ProgrammeDetailsWrapperConverter implements Converter<AssetDetailModel, ProgrammeDetailsWrapperVO> {
    @Override
    public ProgrammeDetailsWrapperVO convertFromServerVO(AssetDetailModel assetDetailModel, Map<String, String> map) {
        return ProgrammeDetailsWrapperVO.convert(assetDetailModel);
    }
}
