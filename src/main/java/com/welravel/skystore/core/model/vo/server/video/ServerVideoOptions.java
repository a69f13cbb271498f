/*
 * Lists what a video offers: audio and subtitle tracks as ServerLanguageTrackData, encodings as
 * ServerVideoItem, and ratings and links. All of these are fixed by the constructor and returned
 * as stored.
 */
package com.welravel.skystore.core.model.vo.server.video;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.RatingModel;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@Deprecated
public class ServerVideoOptions {
    /**
     * The JSON key is plural while the field and getter are singular. This annotation maps
     * "audios" onto this field, and without it the key would not bind.
     */
    @JsonProperty("audios") private List<ServerLanguageTrackData> audio;
    private List<ServerVideoItem> videos;
    private List<ServerLanguageTrackData> subtitles;
    private List<RatingModel> ratings;
    private List<HypermediaLink> links;

    /**
     * audio and subtitles share the same list type, so swapping these two arguments compiles and
     * silently exchanges the track lists.
     */
    public ServerVideoOptions(List<ServerLanguageTrackData> audio, List<ServerVideoItem> videos, List<ServerLanguageTrackData> subtitles, List<RatingModel> ratings, List<HypermediaLink> links) {
        this.audio = audio;
        this.videos = videos;
        this.subtitles = subtitles;
        this.ratings = ratings;
        this.links = links;
    }

    private ServerVideoOptions() {
    }

    public List<ServerLanguageTrackData> getAudio() {
        return audio;
    }

    public List<ServerVideoItem> getVideos() {
        return videos;
    }

    public List<ServerLanguageTrackData> getSubtitles() {
        return subtitles;
    }

    public List<RatingModel> getRatings() {
        return ratings;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }
}
