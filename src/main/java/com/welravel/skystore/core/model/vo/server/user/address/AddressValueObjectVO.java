/*
 * Wraps one address field's text and its validity flag as an immutable Parcelable value. Instances
 * come from the fluent Builder, from buildFromNewDto, or from a Parcel. The Builder collects the
 * text and the flag, and build() passes the Builder itself to the private constructor, which
 * copies both. Parcelling writes the text and then the flag, and the Parcel constructor reads them
 * back in that same order.
 */
package com.welravel.skystore.core.model.vo.server.user.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.support.arrow.optional.Optional;

@Deprecated
public class AddressValueObjectVO implements Parcelable {

    private AddressValueObjectVO(Builder builder) {
        value = builder.value;
        isValid = builder.isValid;
    }

    public String getValue() {
        return value;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * An absent entry becomes an empty string with isValid false, so this path never yields a null
     * value. A present entry copies both its text and its own flag.
     */
    public static AddressValueObjectVO buildFromNewDto(Optional<DeliveryAddressInfo.Entry> newValueObject ){
        return AddressValueObjectVO.Builder.aAddressValueObjectVO()
                .value(newValueObject.isPresent()? newValueObject.get().getValue() : "" )
                .isValid(newValueObject.isPresent()? newValueObject.get().isValid() : false )
                .build();
    }

    public static final class Builder {

        private String value;
        /**
         * Stays false if isValid(...) is never called before build().
         */
        private boolean isValid;

        public static Builder aAddressValueObjectVO() {
            return new Builder();
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder isValid(boolean isValid) {
            this.isValid = isValid;
            return this;
        }

        public AddressValueObjectVO build() {
            return new AddressValueObjectVO(this);
        }
    }

    private final String value;
    private final boolean isValid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        // The flag is stored as the byte 1 or 0, and the Parcel constructor treats any non-zero
        // byte as true. Writes here must stay in the order the constructor reads them.
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
    }

    private AddressValueObjectVO(Parcel in) {
        this.value = in.readString();
        this.isValid = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AddressValueObjectVO> CREATOR = new Parcelable.Creator<AddressValueObjectVO>() {
        @Override
        public AddressValueObjectVO createFromParcel(Parcel source) {
            return new AddressValueObjectVO(source);
        }

        @Override
        public AddressValueObjectVO[] newArray(int size) {
            return new AddressValueObjectVO[size];
        }
    };
}
