/*
 * Describes one video file variant: coding, dimensions, bitrate, audio language and format,
 * definition, file name, size, DRM, embedded subtitles, runtime and delivery options. The string
 * getters pass each raw field through SanitizationUtils.sanitizeString on every call, while the
 * fields and the Parcel keep the values as received. The Parcel form writes the base-class part
 * first, then these fields in a fixed order.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ModelBase;
import com.welravel.skystore.models.SanitizationUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

public class VideoItemModel extends ModelBase implements Parcelable {

    public static final Creator<VideoItemModel> CREATOR = new Creator<VideoItemModel>() {
        @Override
        public VideoItemModel createFromParcel(final Parcel in) {
            return new VideoItemModel(in);
        }

        @Override
        public VideoItemModel[] newArray(final int size) {
            return new VideoItemModel[size];
        }
    };

    /**
     * Sanitizing happens on each read; the field itself keeps the value as received.
     */
    public String getVideoCoding() {
        return SanitizationUtils.sanitizeString(videoCoding);
    }

    private String videoCoding;

    public String getAspectRatio() {
        return SanitizationUtils.sanitizeString(aspectRatio);
    }

    private String aspectRatio;

    public int getWidth() {
        return width;
    }

    private int width;

    public int getHeight() {
        return height;
    }

    private int height;

    /**
     * Held as a double here, whereas VideoDetailModel holds its bitrate as a float.
     */
    public double getBitrate() {
        return bitrate;
    }

    private double bitrate;
    public String getAudioLanguage() {
        return SanitizationUtils.sanitizeString(audioLanguage);
    }

    private String audioLanguage;

    public String getAudioFormat() {
        return SanitizationUtils.sanitizeString(audioFormat);
    }

    private String audioFormat;

    public VideoDefinition getDefinition() {
        return definition;
    }

    private VideoDefinition definition;

    public String getDeliveryFileName() {
        return SanitizationUtils.sanitizeString(deliveryFileName);
    }

    private String deliveryFileName;

    public long getDownloadSize() {
        return downloadSize;
    }

    private long downloadSize;

    public String getDrm() {
        return SanitizationUtils.sanitizeString(drm);
    }

    private String drm;

    public boolean hasEmbededSubtitles() {
        return embeddedSubtitles;
    }

    /**
     * The key is named explicitly because hasEmbededSubtitles is not a get or is accessor, so
     * Jackson would not tie it to this private field on its own.
     */
    @JsonProperty("embeddedSubtitles")
    private boolean embeddedSubtitles;

    public int getRuntimeInSeconds() {
        return runtimeInSeconds;
    }

    private int runtimeInSeconds;

    public DeliveryOptions getDeliveryOptions() {
        return deliveryOptions;
    }

    private DeliveryOptions deliveryOptions;

    private VideoItemModel() {
        // Empty
    }

    /**
     * Mirrors writeToParcel field by field after the base class's part; a mismatch in order shifts
     * every later read.
     */
    protected VideoItemModel(final Parcel in) {
        super(in);
        this.videoCoding = in.readString();
        this.aspectRatio = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.bitrate = in.readDouble();
        this.audioLanguage = in.readString();
        this.audioFormat = in.readString();
        // The definition goes through Java serialization here, whereas VideoDefinitionHolder
        // stores it as a string, so the two parcel formats are not interchangeable.
        this.definition = (VideoDefinition) in.readSerializable();
        this.deliveryFileName = in.readString();
        this.downloadSize = in.readLong();
        this.drm = in.readString();
        // The boolean is stored as one byte; any non-zero value reads as true.
        this.embeddedSubtitles = in.readByte() != 0;
        this.runtimeInSeconds = in.readInt();
        // A null DeliveryOptions written with writeParcelable reads back as null.
        deliveryOptions = in.readParcelable(DeliveryOptions.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.videoCoding);
        dest.writeString(this.aspectRatio);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeDouble(this.bitrate);
        dest.writeString(this.audioLanguage);
        dest.writeString(this.audioFormat);
        dest.writeSerializable(this.definition);
        dest.writeString(this.deliveryFileName);
        dest.writeLong(this.downloadSize);
        dest.writeString(this.drm);
        dest.writeByte((byte) (this.embeddedSubtitles ? 1 : 0));
        dest.writeInt(this.runtimeInSeconds);
        dest.writeParcelable(deliveryOptions, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
