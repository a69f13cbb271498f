/*
 * Groups the search hits under a label, with an optional didYouMean text.
 */
package com.welravel.skystore.core.model.vo.server.search;

import java.util.List;

public class ServerSearchResultsList {

    private String label;
    /**
     * Not set by the public constructor, so it stays null there; only direct field access fills
     * it.
     */
    private String didYouMean;
    private List<ServerSearchResult> assets;

    public ServerSearchResultsList(String label, List<ServerSearchResult> assets) {
        this.label = label;
        this.assets = assets;
    }

    private ServerSearchResultsList() {

    }

    public List<ServerSearchResult> getAssets() {
        return assets;
    }

    public String getLabel() {
        return label;
    }

    public String getDidYouMean() {
        return didYouMean;
    }
}
