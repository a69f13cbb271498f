/*
 * Parcelable holder for one flag, whether the transaction PIN is enabled, set through a Builder
 * whose enabled value defaults to false when never set.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactPinInfoVO implements Parcelable {

    private final boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public TransactPinInfoVO(Builder builder) {
        enabled = builder.enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the flag as a single byte, 1 for true and 0 for false; the Parcel constructor reads
     * it back and treats any nonzero byte as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
    }

    private TransactPinInfoVO(Parcel in) {
        this.enabled = in.readByte() != 0;
    }

    public static final Creator<TransactPinInfoVO> CREATOR = new Creator<TransactPinInfoVO>() {
        @Override
        public TransactPinInfoVO createFromParcel(Parcel source) {
            return new TransactPinInfoVO(source);
        }

        @Override
        public TransactPinInfoVO[] newArray(int size) {
            return new TransactPinInfoVO[size];
        }
    };

    public static class Builder {
        private boolean enabled;

        public static Builder aTransactPinInfoVO() {
            return new Builder();
        }

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public TransactPinInfoVO build() {
            return new TransactPinInfoVO(this);
        }
    }
}
