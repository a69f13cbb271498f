/*
 * Wraps one VideoDefinition so it can travel in an Android Parcel. The definition is written as
 * its toString text and rebuilt with VideoDefinition.fromString, so those two must round-trip for
 * every value.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

class VideoDefinitionHolder implements Parcelable  {

    public static final Creator<VideoDefinitionHolder> CREATOR = new Creator<VideoDefinitionHolder>() {
        @Override
        public VideoDefinitionHolder createFromParcel(final Parcel in) {
            return new VideoDefinitionHolder(in);
        }

        @Override
        public VideoDefinitionHolder[] newArray(final int size) {
            return new VideoDefinitionHolder[size];
        }
    };

    public VideoDefinition getDefinition() {
        return definition;
    }

    private VideoDefinition definition;

    private VideoDefinitionHolder() {
        // This is empty
    }

    protected VideoDefinitionHolder(final Parcel in) {
        // Reads the single string that writeToParcel writes, so the parcel layout here and there
        // must stay identical.
        this.definition = VideoDefinition.fromString(in.readString());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(definition.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
