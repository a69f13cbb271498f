/*
 * Holds five boolean playback checks and a nullable fulfilment flag for an entitlement. Jackson
 * fills them from the JSON keys named in the @JsonProperty annotations, and Parcelable copies them
 * between Android components. The parcel constructor and writeToParcel use one byte per flag, in
 * the same six-flag order. The fulfilment flag is the only boxed one: a missing value stays null,
 * and both its getter and the parcel writer treat null as true.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PlaybackRules implements Parcelable {

    public final static Parcelable.Creator<PlaybackRules> CREATOR = new Parcelable.Creator<PlaybackRules>() {
        @Override
        public PlaybackRules createFromParcel(Parcel source) {
            return new PlaybackRules(source);
        }

        @Override
        public PlaybackRules[] newArray(int size) {
            return new PlaybackRules[size];
        }
    };

    @JsonProperty("playableInCurrentLocation")
    private boolean playableInCurrentLocation;

    @JsonProperty("playableInCurrentDeviceShop")
    private boolean playableInCurrentDeviceShop;

    @JsonProperty("licenseNotExpired")
    private boolean licenseNotExpired;

    @JsonProperty("availableDeviceSlot")
    private boolean availableDeviceSlot;

    @JsonProperty("validLicenseAvailableForCurrentDevice")
    private boolean validLicenseAvailableForCurrentDevice;

    /**
     * Boxed so that an absent "isFulfilled" key stays null instead of defaulting to false. The
     * annotation links the JSON key to a field spelled differently.
     */
    @JsonProperty("isFulfilled")
    private Boolean isFullfiled;

    public boolean isPlayableInCurrentLocation() {
        return playableInCurrentLocation;
    }

    public boolean isPlayableInCurrentDeviceShop() {
        return playableInCurrentDeviceShop;
    }

    public boolean isLicenseNotExpired() {
        return licenseNotExpired;
    }

    /**
     * Kept out of Jackson mapping so this getter is not read as a property. It returns true for
     * null or TRUE; for example null gives true and FALSE gives false.
     */
    @JsonIgnore
    public boolean isFullfiled() {
        return isFullfiled == null || isFullfiled;
    }

    public boolean hasAvailableDeviceSlot() {
        return availableDeviceSlot;
    }

    public boolean isValidLicenseAvailableForCurrentDevice() {
        return validLicenseAvailableForCurrentDevice;
    }

    /**
     * No-argument constructor for reflective creation, such as by Jackson. Fields keep Java
     * defaults (false, null) until they are set.
     */
    private PlaybackRules() {
    }

    /**
     * Reads the bytes in the exact order writeToParcel writes them, and any non-zero byte means
     * true. Here isFullfiled always comes back non-null, because the parcel holds a plain byte for
     * it.
     */
    protected PlaybackRules(Parcel in) {
        this.playableInCurrentLocation = in.readByte() != 0;
        this.playableInCurrentDeviceShop = in.readByte() != 0;
        this.licenseNotExpired = in.readByte() != 0;
        this.availableDeviceSlot = in.readByte() != 0;
        this.validLicenseAvailableForCurrentDevice = in.readByte() != 0;
        this.isFullfiled = in.readByte() != 0;
    }

    /**
     * The parcel holds no file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false. Reordering these lines without changing the
        // constructor would shift every later flag.
        dest.writeByte(this.playableInCurrentLocation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.playableInCurrentDeviceShop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.licenseNotExpired ? (byte) 1 : (byte) 0);
        dest.writeByte(this.availableDeviceSlot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.validLicenseAvailableForCurrentDevice ? (byte) 1 : (byte) 0);
        // a missing value counts as fulfilled and is stored back as such
        dest.writeByte((byte) ((this.isFullfiled = this.isFullfiled == null || this.isFullfiled) ? 1 : 0));
    }
}
