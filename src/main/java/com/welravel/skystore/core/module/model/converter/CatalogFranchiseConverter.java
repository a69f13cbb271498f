/*
 * Passes franchise values through unchanged, filling the Converter contract where no
 * transformation is wanted.
 */
package com.welravel.skystore.core.module.model.converter;

import com.welravel.skystore.core.model.converter.Converter;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;

import java.util.Map;

@Deprecated
public class CatalogFranchiseConverter implements Converter<FranchiseVO, FranchiseVO> {

    public CatalogFranchiseConverter() {
    }

    @Override
    public FranchiseVO convertFromServerVO(FranchiseVO serverVO, Map<String, String> assetIdToPositionMap) {
        // Identity conversion: the position map is ignored and the same object comes back, so a
        // null input gives null.
        return serverVO;
    }
}
