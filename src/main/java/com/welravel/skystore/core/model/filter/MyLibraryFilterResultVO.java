/*
 * Holds the items a library filter kept and the ids it left out, built only through the nested
 * Builder because the constructor is private. Both lists are stored by reference, so later changes
 * to the caller's lists show through. A Builder can be seeded from an existing result to replace
 * one field and keep the other.
 */
package com.welravel.skystore.core.model.filter;

import com.welravel.skystore.core.model.vo.client.CatalogItemVO;

import java.util.List;

public class MyLibraryFilterResultVO {
    private final List<CatalogItemVO> items;
    private final List<String> excludedIds;

    private MyLibraryFilterResultVO(Builder builder) {
        this.items = builder.items;
        this.excludedIds = builder.excludedIds;
    }

    public List<CatalogItemVO> getItems() {
        return items;
    }

    public List<String> getExcludedIds() {
        return excludedIds;
    }

    /**
     * Any excluded id counts as expired; a null or empty list gives false.
     */
    public boolean hasExpiredItems() {
        return excludedIds != null && excludedIds.size() > 0;
    }

    /**
     * Builds instances of type {@link MyLibraryFilterResultVO}. Initialize attributes and then invoke the
     * {@link #build()} method to create an instance.
     */
    public static final class Builder {
        private List<CatalogItemVO> items;
        private List<String> excludedIds;

        public Builder() {
        }

        /**
         * Starts from an existing result, e.g. new Builder(r).excludedIds(ids).build() keeps r's
         * items and replaces only the excluded ids.
         */
        public Builder(MyLibraryFilterResultVO filterResultVO) {
            this.items = filterResultVO.items;
            this.excludedIds = filterResultVO.excludedIds;
        }

        public Builder items(List<CatalogItemVO> items) {
            this.items = items;
            return this;
        }

        public Builder excludedIds(List<String> excludedIds) {
            this.excludedIds = excludedIds;
            return this;
        }

        /**
         * Fields never set stay null; build does no validation.
         */
        public MyLibraryFilterResultVO build() {
            return new MyLibraryFilterResultVO(this);
        }
    }
}
