/*
 * Pairs a PlayNextAsset with a VideoDetailSub as one target of a binge view. Both travel in a
 * Parcel as nested Parcelables, asset first and video second.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class BingeViewTarget implements Parcelable {

    private PlayNextAsset asset;
    private VideoDetailSub video;

    public PlayNextAsset getAsset() {
        return asset;
    }

    public VideoDetailSub getVideo() {
        return video;
    }

    public BingeViewTarget(final PlayNextAsset asset, final VideoDetailSub video) {
        this.asset = asset;
        this.video = video;
    }

    private BingeViewTarget() {
        super();
    }

    /**
     * Each readParcelable gets the matching class's loader so the class recorded for the nested
     * object can be resolved. The read order must stay asset then video to match writeToParcel,
     * and a null written for either comes back as null.
     */
    protected BingeViewTarget(final Parcel in) {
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

    public static final Creator<BingeViewTarget> CREATOR = new Creator<BingeViewTarget>() {
        @Override
        public BingeViewTarget createFromParcel(final Parcel in) {
            return new BingeViewTarget(in);
        }

        @Override
        public BingeViewTarget[] newArray(final int size) {
            return new BingeViewTarget[size];
        }
    };
}
