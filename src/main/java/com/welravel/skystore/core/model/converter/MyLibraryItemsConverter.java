/*
 * Delegates the whole conversion of entitlement assets to the catalog model's static convert
 * method; the hypermedia map is not used.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.models.user.entitlement.EntitlementAssetsDto;

import java.util.Map;

public class MyLibraryItemsConverter implements Converter<EntitlementAssetsDto, CatalogVO> {
    @Override
    public CatalogVO convertFromServerVO(EntitlementAssetsDto myLibraryResultDto, Map<String, String> hypermediaLinks) {
        return CatalogVO.convert(myLibraryResultDto);
    }
}
