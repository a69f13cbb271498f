/*
 * Carries a playback position, a progress percentage and a list of hypermedia links, and moves
 * them through a Parcel in a fixed field order. Instances come from the public constructor, the
 * deprecated Builder, or a Parcel. The videoOptions link is looked up among the stored links.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class VideoDetailSub implements Parcelable {

    public static final Creator<VideoDetailSub> CREATOR = new Creator<VideoDetailSub>() {
        @Override
        public VideoDetailSub createFromParcel(final Parcel in) {
            return new VideoDetailSub(in);
        }

        @Override
        public VideoDetailSub[] newArray(final int size) {
            return new VideoDetailSub[size];
        }
    };

    public int getPlaybackPositionInSeconds() {
        return playbackPositionInSeconds;
    }

    private int playbackPositionInSeconds;

    public float getProgressPercent() {
        return progressPercent;
    }

    private float progressPercent;

    public List<HypermediaLink> getLinks() {
        return links;
    }

    private List<HypermediaLink> links;

    /**
     * progressPercent arrives as an int and is widened to the float field, so a fractional value
     * such as 42.5 cannot be passed here. A value read from a Parcel keeps its fraction.
     */
    public VideoDetailSub(int playbackPositionInSeconds, int progressPercent, List<HypermediaLink> links){
        this.playbackPositionInSeconds = playbackPositionInSeconds;
        this.progressPercent = progressPercent;
        this.links = links;
    }

    private VideoDetailSub(Builder builder){
        playbackPositionInSeconds = builder.playbackPositionInSeconds;
        progressPercent = builder.progressPercent;
        links = builder.links;
    }

    private VideoDetailSub() {
        // Empty function
    }

    /**
     * The order must mirror writeToParcel: int position, then float progress, then the typed link
     * list. A null list comes back as null.
     */
    protected VideoDetailSub(final Parcel in) {
        this.playbackPositionInSeconds = in.readInt();
        this.progressPercent = in.readFloat();
        this.links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.playbackPositionInSeconds);
        dest.writeFloat(this.progressPercent);
        dest.writeTypedList(this.links);
    }

    /**
     * Returns the findWithRelType result for rel "videoOptions" over this object's own links. The
     * annotation keeps it out of JSON.
     */
    @JsonIgnore
    public HypermediaLink getVideoOptionsLink() {
        return HypermediaLink.findWithRelType(links, "videoOptions");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Follows the same fluent pattern as the model builder, holding progressPercent as an int that
     * is widened when built. The method that sets links is named getLinks and returns the builder.
     */
    @SuppressWarnings({"WeakerAccess"})
    @Deprecated
    public static class Builder {
        public static Builder VideoDetailSub() {
            return new Builder();
        }

        private int playbackPositionInSeconds;
        public Builder playbackPositionInSeconds(int playbackPositionInSeconds) {
            this.playbackPositionInSeconds = playbackPositionInSeconds;
            return this;
        }

        private int progressPercent;
        public Builder progressPercent(int progressPercent){
            this.progressPercent = progressPercent;
            return this;
        }

        private List<HypermediaLink> links;
        public Builder getLinks(List<HypermediaLink> links) {
            this.links = links;
            return this;
        }

        public VideoDetailSub build() {
            return new VideoDetailSub(this);
        }
    }

}
