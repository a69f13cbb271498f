/*
 * Names the item to play next as a PlayNextAsset plus its VideoDetailSub. It can be built with the
 * public constructor or with the deprecated Builder, and both paths just copy the two references.
 * In a Parcel the two travel as nested Parcelables, asset first.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class PlayNext implements Parcelable {
    private PlayNextAsset asset;
    private VideoDetailSub video;

    public PlayNextAsset getAsset() {
        return asset;
    }

    public VideoDetailSub getVideo() {
        return video;
    }

    public PlayNext(final PlayNextAsset asset, final VideoDetailSub video) {
        this.asset = asset;
        this.video = video;
    }

    private PlayNext(final Builder builder) {
        this.asset = builder.asset;
        this.video = builder.video;
    }

    /**
     * Produces the same object as the two-argument constructor. Any part that is not set stays
     * null.
     */
    @Deprecated
    public static class Builder {
        private PlayNextAsset asset;
        private VideoDetailSub video;

        public Builder asset(final PlayNextAsset asset) {
            this.asset = asset;
            return this;
        }

        public Builder video(final VideoDetailSub video) {
            this.video = video;
            return this;
        }

        /**
         * Static entry point named after the outer class, so a chain reads
         * Builder.PlayNext().asset(a).video(v).build().
         */
        public static Builder PlayNext() {
            return new Builder();
        }

        public PlayNext build() {
            return new PlayNext(this);
        }
    }

    private PlayNext() {
        super();
    }

    /**
     * Reads asset then video to mirror writeToParcel. Changing one order without the other would
     * hand the asset's bytes to the video reader.
     */
    protected PlayNext(final Parcel in) {
        asset = in.readParcelable(PlayNextAsset.class.getClassLoader());
        video = in.readParcelable(VideoDetailSub.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(asset, flags);
        dest.writeParcelable(video, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayNext> CREATOR = new Creator<PlayNext>() {
        @Override
        public PlayNext createFromParcel(final Parcel in) {
            return new PlayNext(in);
        }

        @Override
        public PlayNext[] newArray(final int size) {
            return new PlayNext[size];
        }
    };
}
