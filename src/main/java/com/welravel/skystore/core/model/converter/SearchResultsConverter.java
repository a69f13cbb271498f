/*
 * Returns the content already inside the server search model unchanged, so no new object is built
 * and the map is ignored.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.models.search.SearchContentModel;
import com.welravel.skystore.models.search.SearchModel;

import java.util.Map;

public class SearchResultsConverter implements Converter<SearchModel, SearchContentModel> {
    @Override
    public SearchContentModel convertFromServerVO(SearchModel serverSearchModel, Map<String, String> hypermediaLinks) {
        return serverSearchModel.getContent();
    }
}
