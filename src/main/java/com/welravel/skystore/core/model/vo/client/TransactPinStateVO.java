/*
 * Parcelable pair of a PIN enabled flag and a PinChangeState, both fixed at construction and
 * copied through a parcel in a fixed order.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.enumeration.PinChangeState;

public class TransactPinStateVO implements Parcelable {

    private final boolean enabled;
    private final PinChangeState state;

    public boolean isEnabled() {
        return enabled;
    }

    public PinChangeState getState() {
        return state;
    }

    public TransactPinStateVO(boolean enabled, PinChangeState state) {
        this.enabled = enabled;
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the flag as one byte and the state as its ordinal, with -1 standing for null. The
     * Parcel constructor reads in the same order and indexes PinChangeState.values() with that
     * ordinal, so ordinal 2 maps back to the third constant; reordering the enum constants changes
     * what a written parcel decodes to.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
    }

    private TransactPinStateVO(Parcel in) {
        this.enabled = in.readByte() != 0;
        int tmpState = in.readInt();
        this.state = tmpState == -1 ? null : PinChangeState.values()[tmpState];
    }

    public static final Creator<TransactPinStateVO> CREATOR = new Creator<TransactPinStateVO>() {
        @Override
        public TransactPinStateVO createFromParcel(Parcel source) {
            return new TransactPinStateVO(source);
        }

        @Override
        public TransactPinStateVO[] newArray(int size) {
            return new TransactPinStateVO[size];
        }
    };
}
