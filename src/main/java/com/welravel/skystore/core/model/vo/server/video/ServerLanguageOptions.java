/*
 * Describes the language tracks offered for a video: a list of ServerLanguageTrackData plus three
 * preferred-track strings, all final, and parcelable for passing between Android components.
 * getPreferredTrack resolves a single preference from the three strings in a fixed priority.
 * writeToParcel and the Parcel constructor use the same field order, so a round trip restores each
 * field to its own slot.
 */
package com.welravel.skystore.core.model.vo.server.video;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ServerLanguageOptions implements Parcelable {
    @JsonProperty("trackList") private final List<ServerLanguageTrackData> trackList;
    @JsonProperty("preferredTrack") private final String preferredTrack;
    @JsonProperty("preferredAudioTrack") private final String preferredAudioTrack;
    @JsonProperty("preferredSubtitleTrack") private final String preferredSubtitleTrack;

    /**
     * Final fields must be assigned in every constructor, so this empty form sets each one to null
     * explicitly.
     */
    private ServerLanguageOptions() {
        this.trackList = null;
        this.preferredTrack = null;
        this.preferredAudioTrack = null;
        this.preferredSubtitleTrack = null;
    }

    public ServerLanguageOptions(final List<ServerLanguageTrackData> trackList,
                                 final String preferredTrack,
                                 final String preferredAudioTrack,
                                 final String preferredSubtitleTrack) {
        this.trackList = trackList;
        this.preferredTrack = preferredTrack;
        this.preferredAudioTrack = preferredAudioTrack;
        this.preferredSubtitleTrack = preferredSubtitleTrack;
    }

    public List<ServerLanguageTrackData> getTrackList() {
        return trackList;
    }

    /**
     * Returns the first non-empty value of preferredTrack, preferredAudioTrack and
     * preferredSubtitleTrack, and TextUtils.isEmpty treats null and "" alike. For example, null,
     * "" and "en" gives "en". When all three are empty, the subtitle value is returned as it is,
     * so the result can still be null or "".
     */
    public String getPreferredTrack() {
        if (!TextUtils.isEmpty(preferredTrack)) {
            return preferredTrack;
        } else if (!TextUtils.isEmpty(preferredAudioTrack)) {
            return preferredAudioTrack;
        } else {
            return preferredSubtitleTrack;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first via writeTypedList and is rebuilt by createTypedArrayList with the
        // element CREATOR. The three strings follow in the exact order the Parcel constructor
        // reads them.
        dest.writeTypedList(trackList);
        dest.writeString(this.preferredTrack);
        dest.writeString(this.preferredAudioTrack);
        dest.writeString(this.preferredSubtitleTrack);
    }

    protected ServerLanguageOptions(Parcel in) {
        // A list written as null comes back as null rather than as an empty list.
        this.trackList = in.createTypedArrayList(ServerLanguageTrackData.CREATOR);
        this.preferredTrack = in.readString();
        this.preferredAudioTrack = in.readString();
        this.preferredSubtitleTrack = in.readString();
    }

    public static final Creator<ServerLanguageOptions> CREATOR = new Creator<ServerLanguageOptions>() {
        @Override
        public ServerLanguageOptions createFromParcel(Parcel source) {
            return new ServerLanguageOptions(source);
        }

        @Override
        public ServerLanguageOptions[] newArray(int size) {
            return new ServerLanguageOptions[size];
        }
    };
}
