/*
 * Pairs paging metadata with the result list as the top-level body of a search response; both
 * parts are stored as given and read back through getters.
 */
package com.welravel.skystore.core.model.vo.server.search;

public class ServerSearchResultContent {

    private ServerSearchResultsMeta meta;
    private ServerSearchResultsList content;

    public ServerSearchResultContent(ServerSearchResultsMeta meta, ServerSearchResultsList content) {
        this.meta = meta;
        this.content = content;
    }

    private ServerSearchResultContent() {
    }

    public ServerSearchResultsList getContent() {
        return content;
    }

    public ServerSearchResultsMeta getMeta() {
        return meta;
    }

}
