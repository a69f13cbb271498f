/*
 * Keeps only the catalog items in the Entertainment section, in their original order. It wraps
 * them in a result whose excluded ids are left null, so hasExpiredItems reports false.
 */
package com.welravel.skystore.core.model.filter;

import com.welravel.skystore.core.model.vo.client.CatalogItemVO;
import com.welravel.skystore.models.catalog.CatalogSectionType;

import java.util.ArrayList;
import java.util.List;

public class EntertainmentMyLibraryFilter implements MyLibraryFilter {
    @Override
    public MyLibraryFilterResultVO filter(List<CatalogItemVO> items) {
        List<CatalogItemVO> filteredItems = new ArrayList<>();
        for (CatalogItemVO item : items) {
            // Compared by identity on the enum, so an item whose section is null is dropped.
            if (item.getCatalogSectionValue() == CatalogSectionType.Entertainment) {
                filteredItems.add(item);
            }
        }
        return new MyLibraryFilterResultVO.Builder().items(filteredItems).build();
    }
}
