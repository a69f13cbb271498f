/*
 * Returns the franchise unchanged, passing it straight through; the headers are ignored.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.FranchiseVO;

import java.util.Map;

@Deprecated
public class FranchiseItemsConverter implements Converter<FranchiseVO, FranchiseVO> {

    @Override
    public FranchiseVO convertFromServerVO(FranchiseVO franchiseVO, Map<String, String> headers) {
        return franchiseVO;
    }
}
