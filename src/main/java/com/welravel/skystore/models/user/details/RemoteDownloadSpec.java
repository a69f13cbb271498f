/*
 * Carries one flag, read from the JSON key "enabled", that says whether remote download is on, and
 * passes it through a Parcel as a single byte.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RemoteDownloadSpec implements Parcelable {
    @JsonProperty("enabled")
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }


    /* Used for serialization */
    @SuppressWarnings("UnusedDeclaration")
    private RemoteDownloadSpec() {
    }

    protected RemoteDownloadSpec(Parcel in) {
        // Any nonzero byte reads back as true, so the 0x01 written by writeToParcel comes back as
        // true and 0x00 as false.
        enabled = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RemoteDownloadSpec> CREATOR = new Parcelable.Creator<RemoteDownloadSpec>() {
        @Override
        public RemoteDownloadSpec createFromParcel(Parcel in) {
            return new RemoteDownloadSpec(in);
        }

        @Override
        public RemoteDownloadSpec[] newArray(int size) {
            return new RemoteDownloadSpec[size];
        }
    };
}
