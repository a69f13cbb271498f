/*
 * Holds an address as per-field Entry objects, each pairing a string with its own validity flag,
 * plus an overall isValid flag. Jackson fills instances through the protected constructor, and
 * buildFromAddressInfo converts an AddressInfo by marking every field and the whole address as
 * valid. Getters wrap entries in Optional so missing fields are absent rather than null. Parceling
 * writes the eight entries, then countryName, then the flag, and the reading constructor must keep
 * that exact order.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DeliveryAddressInfo implements Parcelable {
    private Entry houseName;
    private Entry houseNumber;
    private Entry street;
    private Entry locality;
    private Entry town;
    private Entry county;
    private Entry postalCode;
    private Entry country;
    private String countryName;
    /**
     * Binds the field to the JSON key "isValid" rather than the key Jackson would derive from the
     * isValid() accessor.
     */
    @JsonProperty("isValid")
    private boolean isValid;

    public Optional<Entry> getHouseName() {
        return Optional.fromNullable(houseName);
    }

    public Optional<Entry> getHouseNumber() {
        return Optional.fromNullable(houseNumber);
    }

    public Optional<Entry> getStreet() {
        return Optional.fromNullable(street);
    }

    public Optional<Entry> getLocality() {
        return Optional.fromNullable(locality);
    }

    public Optional<Entry> getTown() {
        return Optional.fromNullable(town);
    }

    public Optional<Entry> getCounty() {
        return Optional.fromNullable(county);
    }

    public Optional<Entry> getPostalCode() {
        return Optional.fromNullable(postalCode);
    }

    public Optional<Entry> getCountry() {
        return Optional.fromNullable(country);
    }

    public String getCountryName() {
        // countryName is a plain string, not an Entry, so it has no per-field validity flag.
        return SanitizationUtils.sanitizeString(countryName);
    }

    public boolean isValid() {
        return isValid;
    }

    protected DeliveryAddressInfo() {
    }

    @Deprecated
    public DeliveryAddressInfo(
            Entry houseName, Entry street, Entry locality, Entry town, Entry county, Entry country, Entry postalCode, boolean isValid) {
        this.houseName = houseName;
        this.street = street;
        this.locality = locality;
        this.town = town;
        this.county = county;
        this.country = country;
        this.postalCode = postalCode;
        this.isValid = isValid;
    }

    public static DeliveryAddressInfo buildFromAddressInfo(AddressInfo from) {
        // A null source fails here, before any field is read or the new object is created.
        Preconditions.checkNotNull(from);
        DeliveryAddressInfo builtDeliveryAddress = new DeliveryAddressInfo();
        // Each field is wrapped even when the source value is null, so the Optional getters report
        // it as present with a null value inside.
        builtDeliveryAddress.houseName = new Entry(from.getHouseName(), true);
        builtDeliveryAddress.houseNumber = new Entry(from.getHouseNumber(), true);
        builtDeliveryAddress.street = new Entry(from.getStreet(), true);
        builtDeliveryAddress.locality = new Entry(from.getLocality(), true);
        builtDeliveryAddress.town = new Entry(from.getTown(), true);
        builtDeliveryAddress.county = new Entry(from.getCounty(), true);
        builtDeliveryAddress.postalCode = new Entry(from.getPostalCode(), true);
        builtDeliveryAddress.countryName = from.getCountryName();
        builtDeliveryAddress.country = new Entry(from.getCountry(), true);
        // Validity is assumed rather than checked; each entry and the whole address are flagged
        // valid regardless of content.
        builtDeliveryAddress.isValid = true;
        return builtDeliveryAddress;
    }

    protected DeliveryAddressInfo(Parcel in) {
        // Every entry is read with the Entry class loader in the order written; a null entry
        // written by writeParcelable reads back as null.
        houseName = in.readParcelable(Entry.CREATOR.getClass().getClassLoader());
        houseNumber = in.readParcelable(Entry.CREATOR.getClass().getClassLoader());
        street = in.readParcelable(Entry.CREATOR.getClass().getClassLoader());
        locality = in.readParcelable(Entry.CREATOR.getClass().getClassLoader());
        town = in.readParcelable(Entry.CREATOR.getClass().getClassLoader());
        county = in.readParcelable(Entry.CREATOR.getClass().getClassLoader());
        postalCode = in.readParcelable(Entry.CREATOR.getClass().getClassLoader());
        country = in.readParcelable(Entry.CREATOR.getClass().getClassLoader());
        countryName = in.readString();
        // The boolean travels as one byte, and any non-zero byte reads as true.
        isValid = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(houseName, flags);
        dest.writeParcelable(houseNumber, flags);
        dest.writeParcelable(street, flags);
        dest.writeParcelable(locality, flags);
        dest.writeParcelable(town, flags);
        dest.writeParcelable(county, flags);
        dest.writeParcelable(postalCode, flags);
        dest.writeParcelable(country, flags);
        dest.writeString(countryName);
        // Encodes true as 1 and false as 0, matching the readByte check in the reading
        // constructor.
        dest.writeByte((byte) (isValid ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeliveryAddressInfo> CREATOR = new Creator<DeliveryAddressInfo>() {
        @Override
        public DeliveryAddressInfo createFromParcel(Parcel in) {
            return new DeliveryAddressInfo(in);
        }

        @Override
        public DeliveryAddressInfo[] newArray(int size) {
            return new DeliveryAddressInfo[size];
        }
    };

    /**
     * One address field value with its own validity flag, parceled as a string followed by a byte.
     */
    public static class Entry implements Parcelable {
        private String value;
        /**
         * Binds the field to the JSON key "isValid" rather than the key Jackson would derive from
         * the isValid() accessor.
         */
        @JsonProperty("isValid")
        private boolean isValid;

        public String getValue() {
            // Stores the raw value and sanitizes it on each read, so a placeholder built with ""
            // goes through the same path as real values.
            return SanitizationUtils.sanitizeString(value);
        }

        public boolean isValid() {
            return isValid;
        }

        // For jackson
        @SuppressWarnings("UnusedDeclaration")
        private Entry() {
        }

        public Entry(String value, boolean isValid) {
            this.value = value;
            this.isValid = isValid;
        }

        protected Entry(Parcel in) {
            value = in.readString();
            // Reads the value before the flag, mirroring writeToParcel.
            isValid = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(value);
            dest.writeByte((byte) (isValid ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Entry> CREATOR = new Creator<Entry>() {
            @Override
            public Entry createFromParcel(Parcel in) {
                return new Entry(in);
            }

            @Override
            public Entry[] newArray(int size) {
                return new Entry[size];
            }
        };
    }
}
