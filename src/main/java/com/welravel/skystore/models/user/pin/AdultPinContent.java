/*
 * Describes the state of an adult PIN (whether it is enabled, a hash, a rate-limit string,
 * hypermedia links, attempt counters and blocking details) and makes it Parcelable. Every nullable
 * field except enabled, hash and links is returned wrapped by Optional.fromNullable. tryGetLink
 * searches the links list by relation type through HypermediaLink.findWithRelType. The parcel
 * format is one byte for enabled, followed by strings, a typed list and boxed values in a fixed
 * order that the protected constructor reads back the same way.
 */
package com.welravel.skystore.models.user.pin;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class AdultPinContent implements Parcelable {
    private Boolean enabled;
    private String hash;
    private String verificationRateLimit;
    private List<HypermediaLink> links;
    private Integer availableAttempts;
    private Integer totalAttempts;
    private Integer blockDurationInSeconds;
    private String blockedUntil;

    public Boolean getEnabled() {
        return enabled;
    }

    public String getHash() {
        return hash;
    }

    public Optional<String> getVerificationRateLimit() {
        return Optional.fromNullable(verificationRateLimit);
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }

    /**
     * Passes the raw links field, which is null if it was never set, straight to the lookup
     * helper.
     */
    public Optional<HypermediaLink> tryGetLink(RelType query) {
        return HypermediaLink.findWithRelType(getLinks(), query);
    }

    public Optional<Integer> getAvailableAttempts() {
        return Optional.fromNullable(availableAttempts);
    }

    public Optional<Integer> getTotalAttempts() {
        return Optional.fromNullable(totalAttempts);
    }

    public Optional<Integer> getBlockDurationInSeconds() {
        return Optional.fromNullable(blockDurationInSeconds);
    }

    public Optional<String> getBlockedUntil() {
        return Optional.fromNullable(blockedUntil);
    }

    private AdultPinContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null enabled is written as 0, so after a round trip it comes back as false, never
        // null.
        dest.writeByte(Boolean.TRUE.equals(this.enabled) ? (byte) 1 : (byte) 0);
        dest.writeString(this.hash);
        dest.writeString(this.verificationRateLimit);
        dest.writeTypedList(this.links);
        // writeValue tags each boxed Integer with its type, so a null count survives the round
        // trip, which writeInt would not allow.
        dest.writeValue(this.availableAttempts);
        dest.writeValue(this.totalAttempts);
        dest.writeValue(this.blockDurationInSeconds);
        dest.writeString(this.blockedUntil);
    }

    protected AdultPinContent(Parcel in) {
        this.enabled = in.readByte() != 0;
        this.hash = in.readString();
        this.verificationRateLimit = in.readString();
        // Uses HypermediaLink.CREATOR to rebuild each element, and must mirror the writeTypedList
        // call in writeToParcel.
        this.links = in.createTypedArrayList(HypermediaLink.CREATOR);
        this.availableAttempts = (Integer) in.readValue(Integer.class.getClassLoader());
        this.totalAttempts = (Integer) in.readValue(Integer.class.getClassLoader());
        this.blockDurationInSeconds = (Integer) in.readValue(Integer.class.getClassLoader());
        this.blockedUntil = in.readString();
    }

    public static final Creator<AdultPinContent> CREATOR = new Creator<AdultPinContent>() {
        @Override
        public AdultPinContent createFromParcel(Parcel source) {
            return new AdultPinContent(source);
        }

        @Override
        public AdultPinContent[] newArray(int size) {
            return new AdultPinContent[size];
        }
    };
}
