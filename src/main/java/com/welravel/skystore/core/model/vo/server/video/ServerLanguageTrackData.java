/*
 * Describes one track by name, language and display label as immutable strings. It is parcelable
 * so it can travel inside the typed list of ServerLanguageOptions.
 */
package com.welravel.skystore.core.model.vo.server.video;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerLanguageTrackData implements Parcelable {
    private final String name;
    private final String language;
    private final String label;

    /**
     * Because the fields are final, an empty instance can only be made by assigning null to each
     * one here.
     */
    private ServerLanguageTrackData() {
        this.name = null;
        this.language = null;
        this.label = null;
    }

    public ServerLanguageTrackData(final String name, final String language, final String label) {
        this.name = name;
        this.language = language;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes name, language and label in that order, matching the reads in the Parcel
        // constructor. Reordering only one side would silently swap values between fields.
        dest.writeString(this.name);
        dest.writeString(this.language);
        dest.writeString(this.label);
    }

    protected ServerLanguageTrackData(Parcel in) {
        this.name = in.readString();
        this.language = in.readString();
        this.label = in.readString();
    }

    /**
     * ServerLanguageOptions passes this CREATOR to createTypedArrayList to rebuild each element of
     * its track list.
     */
    public static final Creator<ServerLanguageTrackData> CREATOR = new Creator<ServerLanguageTrackData>() {
        @Override
        public ServerLanguageTrackData createFromParcel(Parcel source) {
            return new ServerLanguageTrackData(source);
        }

        @Override
        public ServerLanguageTrackData[] newArray(int size) {
            return new ServerLanguageTrackData[size];
        }
    };
}
