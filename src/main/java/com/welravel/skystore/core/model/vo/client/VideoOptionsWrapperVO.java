/*
 * Pairs an optional standard-definition VideoOptionsVO with an optional high-definition one, built
 * through the Builder or restored from a Parcel. hasSD and hasHD test presence with a null check,
 * and getDefaultVideoOption prefers HD and falls back to SD. Both options are parcelled SD first,
 * then HD.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoOptionsWrapperVO implements Parcelable {
    private final VideoOptionsVO sdVideoOptions;
    private final VideoOptionsVO hdVideoOptions;

    public static class Builder {
        private VideoOptionsVO sdVideoOptions;
        private VideoOptionsVO hdVideoOptions;

        public static Builder aVideoOptionsWrapperVO() {
            return new Builder();
        }

        public Builder sdVideoOptions(VideoOptionsVO val) {
            sdVideoOptions = val;
            return this;
        }

        public Builder hdVideoOptions(VideoOptionsVO val) {
            hdVideoOptions = val;
            return this;
        }

        public VideoOptionsWrapperVO build() {
            return new VideoOptionsWrapperVO(this);
        }
    }

    private VideoOptionsWrapperVO(Builder builder) {
        sdVideoOptions = builder.sdVideoOptions;
        hdVideoOptions = builder.hdVideoOptions;
    }

    /**
     * Reads SD first and then HD, matching the order in writeToParcel.
     */
    public VideoOptionsWrapperVO(Parcel source) {
        this.sdVideoOptions = source.readParcelable(VideoOptionsVO.class.getClassLoader());
        this.hdVideoOptions = source.readParcelable(VideoOptionsVO.class.getClassLoader());
    }

    public VideoOptionsVO getSdVideoOptions() {
        return sdVideoOptions;
    }

    public VideoOptionsVO getHdVideoOptions() {
        return hdVideoOptions;
    }

    /**
     * Presence is only a null check, so an HD option with no endpoint (isEmpty true) still counts
     * as present.
     */
    public boolean hasHD() {
        return hdVideoOptions != null;
    }

    public boolean hasSD() {
        return sdVideoOptions != null;
    }

    /**
     * Returns HD when it is not null and otherwise SD, which may itself be null. For example, with
     * only sdVideoOptions set hasHD is false and the SD object is returned, and with neither set
     * the result is null.
     */
    public VideoOptionsVO getDefaultVideoOption() {
        return hasHD() ? getHdVideoOptions() : getSdVideoOptions();
    }

    public static final Creator<VideoOptionsWrapperVO> CREATOR = new Creator<VideoOptionsWrapperVO>() {
        @Override
        public VideoOptionsWrapperVO createFromParcel(Parcel source) {
            return new VideoOptionsWrapperVO(source);
        }

        @Override
        public VideoOptionsWrapperVO[] newArray(int size) {
            return new VideoOptionsWrapperVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested options receive the caller's flags, and null options are written and read back as
        // null.
        dest.writeParcelable(this.sdVideoOptions, flags);
        dest.writeParcelable(this.hdVideoOptions, flags);
    }
}
