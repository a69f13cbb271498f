/*
 * Holds the available language tracks together with the name of the preferred one. In a Parcel the
 * tracks go first as a typed list and the preferred value follows as a string.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LanguageOptions implements Parcelable {

    private List<LanguageTrack> trackList;
    private String preferredTrack;

    /**
     * Returns the stored list as is, which can be null. Nothing here checks that preferredTrack
     * names a track in the list.
     */
    public List<LanguageTrack> getTrackList() {
        return trackList;
    }

    public String getPreferredTrack() {
        return preferredTrack;
    }

    public LanguageOptions(List<LanguageTrack> trackList, String preferredTrack) {
        this.trackList = trackList;
        this.preferredTrack = preferredTrack;
    }

    private LanguageOptions() {
        super();
    }

    /**
     * A null track list written by writeTypedList comes back as null from createTypedArrayList, so
     * null survives the round trip.
     */
    protected LanguageOptions(final Parcel in) {
        trackList = in.createTypedArrayList(LanguageTrack.CREATOR);
        preferredTrack = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        dest.writeTypedList(trackList);
        dest.writeString(preferredTrack);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LanguageOptions> CREATOR = new Creator<LanguageOptions>() {
        @Override
        public LanguageOptions createFromParcel(final Parcel in) {
            return new LanguageOptions(in);
        }

        @Override
        public LanguageOptions[] newArray(final int size) {
            return new LanguageOptions[size];
        }
    };
}
