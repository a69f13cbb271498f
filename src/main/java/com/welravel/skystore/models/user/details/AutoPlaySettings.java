/*
 * A request body carrying one autoplay preference string, serialized by Jackson under the key
 * "autoplay". It can be sent between Android components as a Parcelable that holds only that
 * single string.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.RequestDtoBase;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AutoPlaySettings extends RequestDtoBase implements Parcelable {
    /**
     * The JSON key differs from the field name, so renaming the field leaves the wire format
     * intact.
     */
    @JsonProperty("autoplay")
    private String preferredAutoPlay;

    @SuppressWarnings("UnusedDeclaration")
    public String preferredAutoPlay() {
        return preferredAutoPlay;
    }

    public AutoPlaySettings(String preferredAutoPlay) {
        this.preferredAutoPlay = preferredAutoPlay;
    }

    protected AutoPlaySettings(Parcel in) {
        // Only preferredAutoPlay is parceled; anything held by RequestDtoBase is not written by
        // this class.
        preferredAutoPlay = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(preferredAutoPlay);
    }

    public static final Creator<AutoPlaySettings> CREATOR = new Creator<AutoPlaySettings>() {
        @Override
        public AutoPlaySettings createFromParcel(Parcel in) {
            return new AutoPlaySettings(in);
        }

        @Override
        public AutoPlaySettings[] newArray(int size) {
            return new AutoPlaySettings[size];
        }
    };
}
