/*
 * Takes the asset detail model out of a content wrapper and hands it, along with the unchanged
 * headers, to the converter supplied at construction.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.models.catalog.AssetDetailContentDto;
import com.welravel.skystore.models.catalog.AssetDetailModel;

import java.util.Map;

public class BoxSetSeasonDetailsConverter implements Converter<AssetDetailContentDto, ProgrammeDetailsWrapperVO> {

    /**
     * Does the actual conversion; chosen by whoever builds this class.
     */
    private final Converter<AssetDetailModel, ProgrammeDetailsWrapperVO> converter;

    public BoxSetSeasonDetailsConverter(final Converter<AssetDetailModel, ProgrammeDetailsWrapperVO> converter) {
        this.converter = converter;
    }

    @Override
    public ProgrammeDetailsWrapperVO convertFromServerVO(final AssetDetailContentDto item, final Map<String, String> map) {
        return converter.convertFromServerVO(item.getContent(), map);
    }
}
