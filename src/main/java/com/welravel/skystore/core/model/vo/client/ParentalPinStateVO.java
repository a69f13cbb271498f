/*
 * Holds the state of a parental PIN: whether it is enabled, a rate limit id, a hash, a
 * PinChangeState and available and total attempt counts. Values are set once in the constructor
 * and sent between Android components as a Parcelable, with writeToParcel and the private Parcel
 * constructor handling the fields in the same order.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.enumeration.PinChangeState;

public class ParentalPinStateVO implements Parcelable {
    private final boolean enabled;
    private final String rateLimitId;
    private final String hash;
    private final PinChangeState state;
    private final Integer availableAttempts;
    private final Integer totalAttempts;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the same rateLimitId field as getRateLimitId.
     */
    public String getVerificationRateLimit() {
        return rateLimitId;
    }

    public String getHash() {
        return hash;
    }

    public PinChangeState getState() {
        return state;
    }

    public String getRateLimitId(){
        return rateLimitId;
    }

    public Integer getAvailableAttempts()
    {
        return availableAttempts;
    }

    public Integer getTotalAttempts()
    {
        return totalAttempts;
    }

    public ParentalPinStateVO(final boolean enabled,
                              final String rateLimitId,
                              final String hash,
                              final PinChangeState state,
                              final Integer availableAttempts,
                              final Integer totalAttempts) {

        this.enabled = enabled;
        this.rateLimitId = rateLimitId;
        this.state = state;
        this.hash = hash;
        this.availableAttempts = availableAttempts;
        this.totalAttempts = totalAttempts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The flag is sent as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.rateLimitId);
        dest.writeString(this.hash);
        // The state is sent as its ordinal, with -1 standing for null; reading indexes
        // PinChangeState.values(), so writer and reader must share the same enum constant order.
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        // writeValue is used for the Integer counts so that null survives the round trip.
        dest.writeValue(this.availableAttempts);
        dest.writeValue(this.totalAttempts);
    }

    /**
     * Reachable only through CREATOR; the read order mirrors writeToParcel.
     */
    private ParentalPinStateVO(final Parcel in) {
        this.enabled = in.readByte() != 0;
        this.rateLimitId = in.readString();
        this.hash = in.readString();
        final int tmpState = in.readInt();
        this.state = tmpState == -1 ? null : PinChangeState.values()[tmpState];
        this.availableAttempts = (Integer) in.readValue(Integer.class.getClassLoader());
        this.totalAttempts = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<ParentalPinStateVO> CREATOR = new Creator<ParentalPinStateVO>() {

        @Override
        public ParentalPinStateVO createFromParcel(final Parcel source) {
            return new ParentalPinStateVO(source);
        }

        @Override
        public ParentalPinStateVO[] newArray(final int size) {
            return new ParentalPinStateVO[size];
        }
    };

}
