/*
 * Holds an address as seven AddressValueObjectVO parts plus a validity flag. It is built once
 * through the nested Builder and cannot be changed afterwards. toAddressVO flattens it into an
 * AddressVO by taking each part's string value, passing null through for any missing part, and
 * sending the country value through CountryCode.fromCode. The validity flag is not carried into
 * the AddressVO. The object also travels as a Parcelable, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.enumeration.CountryCode;
import com.welravel.skystore.core.model.vo.server.user.address.AddressValueObjectVO;

public class ValidatedAddressVO implements Parcelable {
    private final AddressValueObjectVO houseName;
    private final AddressValueObjectVO street;
    private final AddressValueObjectVO locality;
    private final AddressValueObjectVO town;
    private final AddressValueObjectVO county;
    private final AddressValueObjectVO country;
    private final AddressValueObjectVO postalCode;
    /**
     * Stored as a primitive, so an address built without ever calling Builder.isValid reads as not
     * valid (false).
     */
    private final boolean isValid;

    /**
     * Each setter stores its argument and returns the same Builder so calls can be chained, and
     * any part never set stays null. build can be called more than once, and each call creates a
     * new object from the Builder's current values.
     */
    public static final class Builder {
        private AddressValueObjectVO houseName;
        private AddressValueObjectVO street;
        private AddressValueObjectVO locality;
        private AddressValueObjectVO town;
        private AddressValueObjectVO county;
        private AddressValueObjectVO country;
        private AddressValueObjectVO postalCode;
        private boolean isValid;

        public Builder() {
        }

        public static Builder aValidatedAddressVO() {
            return new Builder();
        }

        public Builder houseName(AddressValueObjectVO val) {
            houseName = val;
            return this;
        }

        public Builder street(AddressValueObjectVO val) {
            street = val;
            return this;
        }

        public Builder locality(AddressValueObjectVO val) {
            locality = val;
            return this;
        }

        public Builder town(AddressValueObjectVO val) {
            town = val;
            return this;
        }

        public Builder county(AddressValueObjectVO val) {
            county = val;
            return this;
        }

        public Builder postalCode(AddressValueObjectVO val) {
            postalCode = val;
            return this;
        }

        public Builder country(AddressValueObjectVO val) {
            country = val;
            return this;
        }

        public Builder isValid(boolean val) {
            isValid = val;
            return this;
        }

        public ValidatedAddressVO build() {
            return new ValidatedAddressVO(this);
        }
    }

    /**
     * Copies references from the builder, so later setter calls on that Builder do not change this
     * instance, but the AddressValueObjectVO parts themselves are shared.
     */
    private ValidatedAddressVO(Builder builder) {
        houseName = builder.houseName;
        street = builder.street;
        locality = builder.locality;
        town = builder.town;
        county = builder.county;
        country = builder.country;
        postalCode = builder.postalCode;
        isValid = builder.isValid;
    }

    public AddressValueObjectVO getHouseName() {
        return houseName;
    }

    public AddressValueObjectVO getStreet() {
        return street;
    }

    public AddressValueObjectVO getLocality() {
        return locality;
    }

    public AddressValueObjectVO getTown() {
        return town;
    }

    public AddressValueObjectVO getCounty() {
        return county;
    }

    public AddressValueObjectVO getCountry() {
        return country;
    }

    public AddressValueObjectVO getPostalCode() {
        return postalCode;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Builds an AddressVO from the string value of each part, and any missing part becomes null.
     * For example, an address with only town and postalCode set yields an AddressVO holding those
     * two values and null everywhere else. The country string is converted with
     * CountryCode.fromCode before it is set.
     */
    public AddressVO toAddressVO() {
        return AddressVO.Builder.anAddressVO()
                .houseName(checkAndGetValue(getHouseName()))
                .street(checkAndGetValue(getStreet()))
                .locality(checkAndGetValue(getLocality()))
                .town(checkAndGetValue(getTown()))
                .county(checkAndGetValue(getCounty()))
                .country(CountryCode.fromCode(checkAndGetValue(getCountry())))
                .postalCode(checkAndGetValue(getPostalCode()))
                .build();
    }

    /**
     * Used by toAddressVO for every part: a null part gives null instead of a
     * NullPointerException, and otherwise the part's getValue result is returned unchanged.
     */
    private String checkAndGetValue(AddressValueObjectVO valueObjectVO) {
        return valueObjectVO != null ? valueObjectVO.getValue() : null;
    }

    /**
     * createFromParcel delegates to the private Parcel constructor, so the read order is defined
     * in one place.
     */
    public static final Parcelable.Creator<ValidatedAddressVO> CREATOR = new Parcelable.Creator<ValidatedAddressVO>() {
        public ValidatedAddressVO createFromParcel(Parcel source) {
            return new ValidatedAddressVO(source);
        }

        public ValidatedAddressVO[] newArray(int size) {
            return new ValidatedAddressVO[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes houseName, street, locality, town, county, country and postalCode in that order, then
     * the flag. The Parcel constructor reads in exactly this order, so reordering or adding a
     * field on one side only misaligns every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.houseName, 0);
        dest.writeParcelable(this.street, 0);
        dest.writeParcelable(this.locality, 0);
        dest.writeParcelable(this.town, 0);
        dest.writeParcelable(this.county, 0);
        dest.writeParcelable(this.country, 0);
        dest.writeParcelable(this.postalCode, 0);
        // The flag is written as a single byte, 1 for true and 0 for false, and the reader treats
        // any non-zero byte as true.
        dest.writeByte((byte) (this.isValid ? 1 : 0));

    }

    private ValidatedAddressVO(Parcel in) {
        // Each nested part is read with AddressValueObjectVO's class loader so its Parcelable
        // creator can be found.
        this.houseName = in.readParcelable(AddressValueObjectVO.class.getClassLoader());
        this.street = in.readParcelable(AddressValueObjectVO.class.getClassLoader());
        this.locality = in.readParcelable(AddressValueObjectVO.class.getClassLoader());
        this.town = in.readParcelable(AddressValueObjectVO.class.getClassLoader());
        this.county = in.readParcelable(AddressValueObjectVO.class.getClassLoader());
        this.country = in.readParcelable(AddressValueObjectVO.class.getClassLoader());
        this.postalCode = in.readParcelable(AddressValueObjectVO.class.getClassLoader());
        this.isValid = in.readByte() != 0;
    }
}
