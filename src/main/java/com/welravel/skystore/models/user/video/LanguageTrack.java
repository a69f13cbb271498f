/*
 * Describes one language track by name, language, label and label id, plus a download flag taken
 * from the JSON key "download". The flag is a nullable Boolean so that an absent value can be told
 * apart from false. Both the getter and the Parcel code keep that three-way state.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LanguageTrack implements Parcelable {

    private String name;
    private String language;
    private String label;
    private String labelId;

    @JsonProperty("download")
    private Boolean availableForDownload;

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelId() {
        return labelId;
    }

    /**
     * Treats a missing flag as available: null and true give true, and only an explicit false
     * gives false.
     */
    public boolean isAvailableForDownload() {
        return availableForDownload == null || availableForDownload;
    }

    public LanguageTrack(String name, String language, String label, String labelId, Boolean availableForDownload) {
        this.name = name;
        this.language = language;
        this.label = label;
        this.labelId = labelId;
        this.availableForDownload = availableForDownload;
    }

    private LanguageTrack() {
        super();
    }

    /**
     * Reads the four strings and then the flag, in the order writeToParcel writes them.
     */
    protected LanguageTrack(final Parcel in) {
        name = in.readString();
        language = in.readString();
        label = in.readString();
        labelId = in.readString();
        availableForDownload = (Boolean) in.readSerializable();
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(language);
        dest.writeString(label);
        dest.writeString(labelId);
        // The Boolean goes through writeSerializable and readSerializable, which carry null as
        // well as true and false. A byte flag like the ones DeliveryOptions uses would turn null
        // into false and so flip what isAvailableForDownload returns.
        dest.writeSerializable(availableForDownload);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LanguageTrack> CREATOR = new Creator<LanguageTrack>() {
        @Override
        public LanguageTrack createFromParcel(final Parcel in) {
            return new LanguageTrack(in);
        }

        @Override
        public LanguageTrack[] newArray(final int size) {
            return new LanguageTrack[size];
        }
    };
}
