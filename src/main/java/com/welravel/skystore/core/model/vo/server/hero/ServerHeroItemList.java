/*
 * Groups banner entries under a list id and a rel string; ServerHeroItemsContent wraps this list
 * as its content.
 */
package com.welravel.skystore.core.model.vo.server.hero;

import java.util.List;

@Deprecated
public class ServerHeroItemList {
    private String id;
    private String rel;
    private List<ServerBannerItem> banners;

    public ServerHeroItemList(String id, String rel, List<ServerBannerItem> banners) {
        this.id = id;
        this.rel = rel;
        this.banners = banners;
    }

    private ServerHeroItemList(){}

    /**
     * Returns the stored list reference itself, in the order it was passed to the constructor.
     */
    public List<ServerBannerItem> getBanners() {
        return banners;
    }

    public String getRel() {
        return rel;
    }

    public String getId() {
        return id;
    }
}
