package com.welravel.skystore.models.search;

import com.welravel.skystore.models.ResponseDtoBase;

/**
 * The search answer: its meta and the results content.
 */
public class SearchModel extends ResponseDtoBase {
    protected SearchContentModel content;

    public SearchModel() {
    }

    public SearchContentModel getContent() {
        return content;
    }
}
