/*
 * Holds three optional string lists, for play, send-to-STB and download, and returns each one
 * through Optional.fromNullable. The Parcel constructor reads the lists in the same order that
 * writeToParcel writes them: play, sendToSTB, then download.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("RedundantModifiersJS")
public class EntitlementActions implements Parcelable {

    private List<String> play;
    private List<String> sendToSTB;
    private List<String> download;


    //Getters

    public Optional<List<String>> getPlay() {
        return Optional.fromNullable(play);
    }

    public Optional<List<String>> getSendToSTB() {
        return Optional.fromNullable(sendToSTB);
    }

    public Optional<List<String>> getDownload() {
        return Optional.fromNullable(download);
    }

    private EntitlementActions() {
    }

    //Parcelable implementation

    protected EntitlementActions(Parcel in) {
        // Each list is created before readList fills it. After unparcelling, all three lists are
        // non-null and the getters' Optionals are present, even where a null list was written.
        this.play = new ArrayList<String>();
        in.readList(this.play, String.class.getClassLoader());
        this.sendToSTB = new ArrayList<String>();
        in.readList(this.sendToSTB, String.class.getClassLoader());
        this.download = new ArrayList<String>();
        in.readList(this.download, String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element together with its type, which is why the reader passes a
        // class loader.
        dest.writeList(this.play);
        dest.writeList(this.sendToSTB);
        dest.writeList(this.download);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntitlementActions> CREATOR = new Creator<EntitlementActions>() {
        public EntitlementActions createFromParcel(Parcel source) {
            return new EntitlementActions(source);
        }

        public EntitlementActions[] newArray(int size) {
            return new EntitlementActions[size];
        }
    };
}
