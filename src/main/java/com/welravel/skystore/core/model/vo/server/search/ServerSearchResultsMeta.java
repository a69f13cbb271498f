/*
 * Carries the paging block of a search response and nothing else; the private constructor leaves
 * it null.
 */
package com.welravel.skystore.core.model.vo.server.search;

public class ServerSearchResultsMeta {

    private ServerSearchResultsPaging paging;


    public ServerSearchResultsMeta(ServerSearchResultsPaging paging) {
        this.paging = paging;
    }

    private ServerSearchResultsMeta() {
    }

    public ServerSearchResultsPaging getPaging() {
        return paging;
    }
}
