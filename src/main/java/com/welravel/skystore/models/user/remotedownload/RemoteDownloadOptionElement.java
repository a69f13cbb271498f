/*
 * Wraps the list of video definitions offered for a remote download and exposes only the first
 * one. In a Parcel the definitions travel as strings: each is written from its toString and read
 * back through VideoDefinition.fromString, so HD is written as "HD" and read back as HD.
 */
package com.welravel.skystore.models.user.remotedownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.user.video.VideoDefinition;
import com.welravel.skystore.support.util.CollectionUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class RemoteDownloadOptionElement implements Parcelable {

    @JsonProperty("videos")
    private List<VideoDefinition> videos;

    public RemoteDownloadOptionElement(final ArrayList<VideoDefinition> videos) {
        this.videos = videos;
    }

    private RemoteDownloadOptionElement() {
        super();
    }

    /**
     * Returns the first definition, or null when the list is null or empty. Any later entries are
     * ignored.
     */
    public VideoDefinition getVideo() {
        return (videos != null && videos.size() > 0) ? videos.get(0) : null;
    }

    /**
     * Rebuilds the enum list from the string list that writeToParcel wrote. A non-blank string
     * that matches no constant name comes back as Unknown instead of failing.
     */
    protected RemoteDownloadOptionElement(final Parcel in) {
        videos = CollectionUtils.map(in.createStringArrayList(), VideoDefinition::fromString);
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        // The lambda writes a null string for a null entry instead of calling toString on it.
        dest.writeStringList(CollectionUtils.map(SanitizationUtils.sanitizeList(videos),
                videoDefinition -> videoDefinition == null ? null : videoDefinition.toString()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteDownloadOptionElement> CREATOR = new Creator<RemoteDownloadOptionElement>() {
        @Override
        public RemoteDownloadOptionElement createFromParcel(final Parcel in) {
            return new RemoteDownloadOptionElement(in);
        }

        @Override
        public RemoteDownloadOptionElement[] newArray(final int size) {
            return new RemoteDownloadOptionElement[size];
        }
    };
}
