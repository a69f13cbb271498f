/*
 * Navigation requests from search. They go to downloads, open a PDP or a catalog for a CMS id with
 * content type, asset type and section type, or start a new search by term, content type and
 * search type.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.core.model.search.SearchType;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;

public interface SearchListener {
    void onGotoDownload();
    void onNewPDP(String cmsId, String contentType, AssetType assetType, CatalogSectionType logCatalogSectionType);
    void onNewCatalog(final String cmsId, final String contentType, final String searchTerm, AssetType assetType, CatalogSectionType logCatalogSectionType);
    void onNewSearch(final String term, final String contentType, final SearchType searchType);
}
