/*
 * Holds a pair of language choices, subtitles and audio track, which Jackson maps to and from the
 * JSON keys named on the fields and which Android can pass between components as a Parcelable. The
 * public constructor sets both values directly. The Parcel constructor rebuilds them from a parcel
 * written by writeToParcel.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.RequestDtoBase;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PreferredLanguageSettings extends RequestDtoBase
        implements Parcelable {

    @JsonProperty("preferredSubtitlesLanguage")
    private String preferredSubtitlesLanguage;

    public String preferredSubtitlesLanguage() {
        return preferredSubtitlesLanguage;
    }

    @JsonProperty("preferredAudioTrackLanguage")
    private String preferredAudioTrackLanguage;

    public String preferredAudioTrackLanguage() {
        return preferredAudioTrackLanguage;
    }

    /**
     * Either argument may be null, because writeString and readString carry a null string through
     * the parcel and return it as null.
     */
    public PreferredLanguageSettings(String preferredSubtitlesLanguage, String preferredAudioTrackLanguage) {
        this.preferredSubtitlesLanguage = preferredSubtitlesLanguage;
        this.preferredAudioTrackLanguage = preferredAudioTrackLanguage;
    }

    protected PreferredLanguageSettings(Parcel in) {
        // Fields are read in the order writeToParcel writes them, subtitles first and audio
        // second. Changing one order without the other swaps the two languages on the receiving
        // side.
        preferredSubtitlesLanguage = in.readString();
        preferredAudioTrackLanguage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(preferredSubtitlesLanguage);
        dest.writeString(preferredAudioTrackLanguage);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel or to allocate
     * arrays of them.
     */
    public static final Creator<PreferredLanguageSettings> CREATOR = new Creator<PreferredLanguageSettings>() {
        @Override
        public PreferredLanguageSettings createFromParcel(Parcel in) {
            return new PreferredLanguageSettings(in);
        }

        @Override
        public PreferredLanguageSettings[] newArray(int size) {
            return new PreferredLanguageSettings[size];
        }
    };
}
