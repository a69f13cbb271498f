/*
 * Gathers the playback options for a video: holders of video definitions, an optional delivery
 * profile, and the audio and subtitle track lists. The getters smooth over missing data: the
 * profile comes wrapped in an Optional and absent track lists come back empty. The Parcel form
 * writes the four fields in a fixed order that the Parcel constructor reads back.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.CollectionUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

public class Options implements Parcelable {

    @JsonProperty("videos")
    private List<VideoDefinitionHolder> videos;
    private DeliveryOptions deliveryProfile;

    @JsonProperty("audios")
    private List<LanguageTrack> audios;

    @JsonProperty("subtitles")
    private List<LanguageTrack> subtitles;

    /**
     * Passes the holder list through SanitizationUtils.sanitizeList, then unwraps each
     * VideoDefinitionHolder into its VideoDefinition through getDefinition.
     */
    public List<VideoDefinition> getVideosDefinitions() {
        return CollectionUtils.map(SanitizationUtils.sanitizeList(videos), VideoDefinitionHolder::getDefinition);
    }

    @JsonIgnore
    public Optional<DeliveryOptions> getDeliveryProfile() {
        return Optional.fromNullable(deliveryProfile);
    }

    @JsonIgnore
    public List<LanguageTrack> getAvailableAudioList() {
        // Returns the stored list itself when present, so changes a caller makes reach this
        // object. Only a null list is replaced, by an immutable empty list.
        return audios == null ? Collections.emptyList() : audios;
    }

    @JsonIgnore
    public List<LanguageTrack> getAvailableSubtitlesList() {
        return subtitles == null ? Collections.emptyList() : subtitles;
    }

    /**
     * Apart from the Parcel constructor used by CREATOR, this private constructor is the only way
     * to create an instance, so outside code reaches it only through reflection.
     */
    private Options() {
        super();
    }

    protected Options(final Parcel in) {
        videos = in.createTypedArrayList(VideoDefinitionHolder.CREATOR);
        // The delivery profile is nested with readParcelable and comes back null when null was
        // written.
        this.deliveryProfile = in.readParcelable(DeliveryOptions.class.getClassLoader());
        audios = in.createTypedArrayList(LanguageTrack.CREATOR);
        subtitles = in.createTypedArrayList(LanguageTrack.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        dest.writeTypedList(videos);
        dest.writeParcelable(deliveryProfile, flags);
        dest.writeTypedList(audios);
        dest.writeTypedList(subtitles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Options> CREATOR = new Creator<Options>() {
        @Override
        public Options createFromParcel(final Parcel in) {
            return new Options(in);
        }

        @Override
        public Options[] newArray(final int size) {
            return new Options[size];
        }
    };
}
