/*
 * Holds the playback options for one video format: a main endpoint link, three adult PIN links, a
 * pin-ignore link, a download size and a definition string. Instances are created through the
 * Builder or rebuilt from a Parcel and are read-only afterwards. isEmpty treats the object as
 * empty whenever the main endpoint is missing, whatever the other fields hold. writeToParcel and
 * the Parcel constructor share one field order that must stay in step.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;

public class VideoOptionsVO implements Parcelable {
    private final HypermediaLink endpoint;
    private final HypermediaLink adultPinEndpoint;
    private final HypermediaLink adultPinCheckEndpoint;
    private final HypermediaLink adultPinSetEndpoint;
    /**
     * Primitive, so a Builder that never calls downloadSize leaves it at 0.0.
     */
    private final double downloadSize;
    private final HypermediaLink pinIgnoreUrl;
    private final String definition;

    /**
     * Each setter stores its argument and returns the same Builder for chaining. Links and
     * definition left unset stay null in the built object.
     */
    public static class Builder {
        private HypermediaLink endpoint;
        private HypermediaLink adultPinEndpoint;
        private HypermediaLink adultPinCheckEndpoint;
        private HypermediaLink adultPinSetEndpoint;
        private double downloadSize;
        private HypermediaLink pinIgnoreUrl;
        private String definition;

        public static Builder aVideoOptionsVO() {
            return new Builder();
        }

        public Builder endpoint(HypermediaLink val) {
            endpoint = val;
            return this;
        }

        public Builder adultPinEndpoint(HypermediaLink val) {
            adultPinEndpoint = val;
            return this;
        }

        public Builder adultPinCheckEndpoint(HypermediaLink val) {
            adultPinCheckEndpoint = val;
            return this;
        }

        public Builder adultPinSetEndpoint(HypermediaLink val) {
            adultPinSetEndpoint = val;
            return this;
        }

        public Builder downloadSize(double val) {
            downloadSize = val;
            return this;
        }

        public Builder pinIgnoreUrl(HypermediaLink val) {
            pinIgnoreUrl = val;
            return this;
        }

        public Builder definition(String val) {
            definition = val;
            return this;
        }

        public VideoOptionsVO build() {
            return new VideoOptionsVO(this);
        }
    }

    /**
     * Here the assignment order is free, unlike in the Parcel constructor, where it must mirror
     * writeToParcel.
     */
    private VideoOptionsVO(Builder builder) {
        endpoint = builder.endpoint;
        adultPinCheckEndpoint = builder.adultPinCheckEndpoint;
        adultPinEndpoint = builder.adultPinEndpoint;
        adultPinSetEndpoint = builder.adultPinSetEndpoint;
        downloadSize = builder.downloadSize;
        pinIgnoreUrl = builder.pinIgnoreUrl;
        definition = builder.definition;
    }

    /**
     * Reads the four links, the double, the pin-ignore link and then the string, exactly as
     * writeToParcel writes them. Because it is public, it can also be called directly and not only
     * through CREATOR.
     */
    public VideoOptionsVO(Parcel in) {
        endpoint = in.readParcelable(HypermediaLink.class.getClassLoader());
        adultPinEndpoint = in.readParcelable(HypermediaLink.class.getClassLoader());
        adultPinCheckEndpoint = in.readParcelable(HypermediaLink.class.getClassLoader());
        adultPinSetEndpoint = in.readParcelable(HypermediaLink.class.getClassLoader());
        downloadSize = in.readDouble();
        pinIgnoreUrl = in.readParcelable(HypermediaLink.class.getClassLoader());
        definition = in.readString();
    }

    public HypermediaLink getEndpoint() {
        return endpoint;
    }

    public HypermediaLink getAdultPinEndpoint() {
        return adultPinEndpoint;
    }

    public HypermediaLink getAdultPinCheckEndpoint() {
        return adultPinCheckEndpoint;
    }

    public HypermediaLink getAdultPinSetEndpoint() {
        return adultPinSetEndpoint;
    }

    public double getDownloadSize() {
        return downloadSize;
    }

    public HypermediaLink getPinIgnoreUrl() {
        return pinIgnoreUrl;
    }

    /**
     * Only the main endpoint decides emptiness: an object with adult PIN links and a download size
     * but no endpoint still returns true.
     */
    public boolean isEmpty() {
        return endpoint == null;
    }

    public String getDefinition() {
        return definition;
    }

    public static final Creator<VideoOptionsVO> CREATOR = new Creator<VideoOptionsVO>() {
        @Override
        public VideoOptionsVO createFromParcel(Parcel source) {
            return new VideoOptionsVO(source);
        }

        @Override
        public VideoOptionsVO[] newArray(int size) {
            return new VideoOptionsVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes the caller's flags on to each nested link. A null link is written as null and
        // comes back as null.
        dest.writeParcelable(this.endpoint, flags);
        dest.writeParcelable(this.adultPinEndpoint, flags);
        dest.writeParcelable(this.adultPinCheckEndpoint, flags);
        dest.writeParcelable(this.adultPinSetEndpoint, flags);
        // The double and the string sit between and after the links, so their positions must match
        // readDouble and readString in the Parcel constructor.
        dest.writeDouble(this.downloadSize);
        dest.writeParcelable(this.pinIgnoreUrl, flags);
        dest.writeString(this.definition);
    }
}
