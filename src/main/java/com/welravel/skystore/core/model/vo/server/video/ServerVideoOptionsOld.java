/*
 * Holds one response's video items, ratings and hypermedia links as three lists, set together by
 * the public constructor and read back through the getters, which return the same lists that were
 * passed in.
 */
package com.welravel.skystore.core.model.vo.server.video;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.RatingModel;

import java.util.List;

@Deprecated
public class ServerVideoOptionsOld {
    private List<ServerVideoItem> videos;
    private List<RatingModel> ratings;
    private List<HypermediaLink> links;

    public ServerVideoOptionsOld(List<ServerVideoItem> videos, List<RatingModel> ratings, List<HypermediaLink> links) {
        this.videos = videos;
        this.ratings = ratings;
        this.links = links;
    }

    /**
     * Leaves all three lists null and can be reached only from inside the class or through
     * reflection.
     */
    private ServerVideoOptionsOld() {}

    public List<ServerVideoItem> getVideos() {
        return videos;
    }

    public List<RatingModel> getRatings() {
        return ratings;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }
}
