/*
 * Converts an asset detail model with ProgrammeDetailsWrapperVO.convert and ignores the headers.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.models.catalog.AssetDetailModel;

import java.util.Map;

public class BoxSetSeasonDetailsItemConverter implements Converter<AssetDetailModel, ProgrammeDetailsWrapperVO> {

    @Override
    public ProgrammeDetailsWrapperVO convertFromServerVO(final AssetDetailModel item, final Map<String, String> map) {
        return ProgrammeDetailsWrapperVO.convert(item);
    }
}
