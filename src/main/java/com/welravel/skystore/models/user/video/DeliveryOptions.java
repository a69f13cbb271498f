/*
 * Holds four independent delivery permissions, download and streaming, each plain and over 3G.
 * They are read from JSON keys of the same names and carried in a Parcel as one byte per flag. The
 * private no-argument constructor leaves all four false.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeliveryOptions implements Parcelable {

    /**
     * The 3G variants are separate flags. Nothing here derives them from the plain download and
     * streaming flags or checks them against those flags.
     */
    @JsonProperty("allowDownload")
    private boolean allowDownload;
    @JsonProperty("allowStreaming")
    private boolean allowStreaming;
    @JsonProperty("allowDownload3G")
    private boolean allowDownload3G;
    @JsonProperty("allowStreaming3G")
    private boolean allowStreaming3G;

    public boolean allowDownload() {
        return allowDownload;
    }

    public boolean allowStreaming() {
        return allowStreaming;
    }

    public boolean allowDownload3G() {
        return allowDownload3G;
    }

    public boolean allowStreaming3G() {
        return allowStreaming3G;
    }

    public DeliveryOptions(final boolean allowDownload, final boolean allowStreaming, final boolean allowDownload3G, final boolean allowStreaming3G) {
        this.allowDownload = allowDownload;
        this.allowStreaming = allowStreaming;
        this.allowDownload3G = allowDownload3G;
        this.allowStreaming3G = allowStreaming3G;
    }

    private DeliveryOptions() {
        super();
    }

    /**
     * Reads the bytes in the order download, streaming, download3G, streaming3G, which matches
     * writeToParcel. Any nonzero byte counts as true, so a stream holding 1, 0, 0, 1 gives
     * download and streaming3G allowed and the other two denied.
     */
    protected DeliveryOptions(final Parcel in) {
        allowDownload = in.readByte() != 0;
        allowStreaming = in.readByte() != 0;
        allowDownload3G = in.readByte() != 0;
        allowStreaming3G = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        // Each boolean is written as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (allowDownload ? 1 : 0));
        dest.writeByte((byte) (allowStreaming ? 1 : 0));
        dest.writeByte((byte) (allowDownload3G ? 1 : 0));
        dest.writeByte((byte) (allowStreaming3G ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeliveryOptions> CREATOR = new Creator<DeliveryOptions>() {
        @Override
        public DeliveryOptions createFromParcel(final Parcel in) {
            return new DeliveryOptions(in);
        }

        @Override
        public DeliveryOptions[] newArray(final int size) {
            return new DeliveryOptions[size];
        }
    };
}
