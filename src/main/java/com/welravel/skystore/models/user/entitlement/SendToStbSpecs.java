/*
 * Carries four boolean conditions for the send-to-STB feature. Jackson binds them from JSON
 * through the annotated fields, and they travel between components as a Parcelable. Every getter
 * is @JsonIgnore, so Jackson maps only the four annotated fields. The parcel constructor and
 * writeToParcel share a fixed four-byte order.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SendToStbSpecs implements Parcelable {

    public final static Parcelable.Creator<SendToStbSpecs> CREATOR = new Parcelable.Creator<SendToStbSpecs>() {
        @Override
        public SendToStbSpecs createFromParcel(Parcel source) {
            return new SendToStbSpecs(source);
        }

        @Override
        public SendToStbSpecs[] newArray(int size) {
            return new SendToStbSpecs[size];
        }
    };

    @JsonProperty("lockedToHousehold")
    private boolean lockedToHousehold;

    @JsonProperty("isCurrentUserOwner")
    private boolean isCurrentUserOwner;

    @JsonProperty("accountOk")
    private boolean accountOk;

    @JsonProperty("hasValidStb")
    private boolean hasValidStb;

    /**
     * Returns the lockedToHousehold field. This is the one getter whose name does not match the
     * field it reads.
     */
    @JsonIgnore
    public boolean isPlayableInCurrentLocation() {
        return lockedToHousehold;
    }

    @JsonIgnore
    public boolean isCurrentUserOwner() {
        return isCurrentUserOwner;
    }

    @JsonIgnore
    public boolean isAccountOk() {
        return accountOk;
    }

    @JsonIgnore
    public boolean hasValidStb() {
        return hasValidStb;
    }

    private SendToStbSpecs() {
    }

    /**
     * Reads four bytes in the same order writeToParcel writes them, and non-zero means true.
     * Changing the order on one side only would misassign every following flag.
     */
    protected SendToStbSpecs(Parcel in) {
        this.lockedToHousehold = in.readByte() != 0;
        this.isCurrentUserOwner = in.readByte() != 0;
        this.accountOk = in.readByte() != 0;
        this.hasValidStb = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte per flag: 1 for true, 0 for false.
        dest.writeByte(this.lockedToHousehold ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCurrentUserOwner ? (byte) 1 : (byte) 0);
        dest.writeByte(this.accountOk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasValidStb ? (byte) 1 : (byte) 0);
    }
}
