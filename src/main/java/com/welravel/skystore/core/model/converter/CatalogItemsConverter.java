/*
 * Returns the catalog unchanged, passing it straight through; the headers are ignored.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.CatalogVO;

import java.util.Map;

@Deprecated
public class CatalogItemsConverter implements Converter<CatalogVO, CatalogVO> {

    @Override
    @Deprecated
    public CatalogVO convertFromServerVO(CatalogVO catalogVO, Map<String, String> headers) {
        return catalogVO;
    }
}
