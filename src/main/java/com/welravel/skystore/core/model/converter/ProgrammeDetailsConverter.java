/*
 * Unwraps the asset detail model from its content envelope and passes it, with the same map, to
 * the injected item converter, which produces the wrapper.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.models.catalog.AssetDetailContentDto;
import com.welravel.skystore.models.catalog.AssetDetailModel;

import java.util.Map;

public class ProgrammeDetailsConverter implements Converter<AssetDetailContentDto, ProgrammeDetailsWrapperVO> {
    private final Converter<AssetDetailModel, ProgrammeDetailsWrapperVO> programmeDetailsItemConverter;

    public ProgrammeDetailsConverter(Converter<AssetDetailModel, ProgrammeDetailsWrapperVO> programmeDetailsItemConverter) {
        this.programmeDetailsItemConverter = programmeDetailsItemConverter;
    }

    @Override
    public ProgrammeDetailsWrapperVO convertFromServerVO(AssetDetailContentDto assetDetailContentDto, Map<String, String> map) {
        // The envelope must be non-null; whatever the delegate does with null content applies
        // here.
        return programmeDetailsItemConverter.convertFromServerVO(assetDetailContentDto.getContent(), map);
    }
}
