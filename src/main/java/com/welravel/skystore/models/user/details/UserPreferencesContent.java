/*
 * Carries a user's preferences together with hypermedia links. A nested Preferences class holds
 * the audio-track language, the subtitle language and autoplay. Preferences can be built from JSON
 * through its private constructor, or from the two language values by code, and its getters return
 * Optionals. tryGetLink searches the links by relation type. Both classes parcel their fields in a
 * fixed order, and the matching Parcel constructor reads them back in that order.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.RequestDtoBase;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserPreferencesContent implements Parcelable {

    /**
     * May be null when absent from the response. getPreferences returns it as is, without the
     * Optional wrapper that the getters of Preferences use.
     */
    private Preferences preferences;

    public Preferences getPreferences() {
        return preferences;
    }

    private List<HypermediaLink> links;

    public List<HypermediaLink> getLinks() {
        return SanitizationUtils.sanitizeList(links);
    }

    /**
     * Hands the list from getLinks to HypermediaLink.findWithRelType and returns its Optional
     * result unchanged.
     */
    public Optional<HypermediaLink> tryGetLink(RelType type) {
        return HypermediaLink.findWithRelType(getLinks(), type);
    }

    /* Used for serialization */
    @SuppressWarnings("UnusedDeclaration")
    private UserPreferencesContent() {}

    protected UserPreferencesContent(Parcel in) {
        // preferences is written and read as a Parcelable with its class name, and links as a
        // typed list. Both sides use this order.
        preferences = in.readParcelable(Preferences.CREATOR.getClass().getClassLoader());
        links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(preferences, flags);
        dest.writeTypedList(links);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserPreferencesContent> CREATOR = new Parcelable.Creator<UserPreferencesContent>() {
        @Override
        public UserPreferencesContent createFromParcel(Parcel in) {
            return new UserPreferencesContent(in);
        }

        @Override
        public UserPreferencesContent[] newArray(int size) {
            return new UserPreferencesContent[size];
        }
    };

    /**
     * Declared as a static nested class, so a Preferences can be created and parceled without an
     * enclosing UserPreferencesContent.
     */
    public static class Preferences extends RequestDtoBase
            implements Parcelable {
        private String preferredAudioTrackLanguage;
        public Optional<String> getPreferredAudioTrackLanguage() {
            return Optional.fromNullable(preferredAudioTrackLanguage);
        }

        private String preferredSubtitlesLanguage;
        public Optional<String> getPreferredSubtitlesLanguage() {
            return Optional.fromNullable(preferredSubtitlesLanguage);
        }

        /**
         * Only autoplay has an explicit JSON key. The public constructor leaves it unset, so
         * getAutoPlay returns Optional.fromNullable of null for objects built that way.
         */
        @JsonProperty("autoplay")
        private String preferredAutoPlay;
        public Optional<String> getAutoPlay() {
            return Optional.fromNullable(preferredAutoPlay);
        }

        // This is just here for serialization only.
        @SuppressWarnings("UnusedDeclaration")
        private Preferences() {
        }

        /**
         * The arguments go audio first and subtitles second, the reverse of the
         * PreferredLanguageSettings constructor. Both are strings, so swapping them still
         * compiles.
         */
        public Preferences(String preferredAudioTrackLanguage, String preferredSubtitlesLanguage) {
            this.preferredAudioTrackLanguage = preferredAudioTrackLanguage;
            this.preferredSubtitlesLanguage = preferredSubtitlesLanguage;
        }

        protected Preferences(Parcel in) {
            // Reads audio, then subtitles, then autoplay, the order writeToParcel uses. Any of the
            // three may be null.
            preferredAudioTrackLanguage = in.readString();
            preferredSubtitlesLanguage = in.readString();
            preferredAutoPlay = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(preferredAudioTrackLanguage);
            dest.writeString(preferredSubtitlesLanguage);
            dest.writeString(preferredAutoPlay);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android finds this field by name when readParcelable in the outer class rebuilds a
         * Preferences from its stored class name.
         */
        public static final Parcelable.Creator<Preferences> CREATOR = new Parcelable.Creator<Preferences>() {
            @Override
            public Preferences createFromParcel(Parcel in) {
                return new Preferences(in);
            }

            @Override
            public Preferences[] newArray(int size) {
                return new Preferences[size];
            }
        };
    }
}
