/*
 * Reduces a library item list to a filter result. The NO_OP instance returns null rather than a
 * result, so callers holding it must check for null before reading items.
 */
package com.welravel.skystore.core.model.filter;

import com.welravel.skystore.core.model.vo.client.CatalogItemVO;

import java.util.List;

public interface MyLibraryFilter {
    MyLibraryFilter NO_OP = new MyLibraryFilter() {
        @Override
        public MyLibraryFilterResultVO filter(List<CatalogItemVO> items) {
            return null;
        }
    };

    MyLibraryFilterResultVO filter(List<CatalogItemVO> items);
}
