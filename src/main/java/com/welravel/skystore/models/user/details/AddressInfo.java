/*
 * Holds a postal address as plain strings plus an optional display form. It is filled either by
 * Jackson through the protected constructor or by copying a DeliveryAddressInfo, whose per-field
 * entries are flattened to their values. Unlike the other address types, its getters return the
 * stored strings unchanged. The nested AddressDisplayInfo is parceled after the nine strings, and
 * the reading constructor mirrors that exact order.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.support.arrow.optional.Optional;

public class AddressInfo implements Parcelable {
    private String houseName;
    private String houseNumber;
    private String street;
    private String locality;
    private String town;
    private String county;
    private String postalCode;
    private String country;
    private String countryName;
    /**
     * May be null; getDisplayAddress wraps it so callers see an absent Optional instead.
     */
    private AddressDisplayInfo displayAddress;

    public String getHouseName() {
        return houseName;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getStreet() {
        return street;
    }

    public String getLocality() {
        return locality;
    }

    public String getTown() {
        return town;
    }

    public String getCounty() {
        return county;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }

    public Optional<AddressDisplayInfo> getDisplayAddress() {
        return Optional.fromNullable(displayAddress);
    }

    // For jackson
    protected AddressInfo() {

    }

    /**
     * Copies each entry's value and drops its validity flag, so the result no longer says which
     * fields were valid.
     */
    public static AddressInfo buildFromDeliveryAddressInfo(DeliveryAddressInfo from) {
        AddressInfo buildAddressInfo = new AddressInfo();
        // One placeholder is shared by all the lookups below, so an absent entry is read through
        // it rather than leaving the field unset.
        DeliveryAddressInfo.Entry emptyEntry = new DeliveryAddressInfo.Entry("", false);
        buildAddressInfo.houseName = from.getHouseName().or(emptyEntry).getValue();
        buildAddressInfo.houseNumber = from.getHouseNumber().or(emptyEntry).getValue();
        buildAddressInfo.street = from.getStreet().or(emptyEntry).getValue();
        buildAddressInfo.locality = from.getLocality().or(emptyEntry).getValue();
        buildAddressInfo.town = from.getTown().or(emptyEntry).getValue();
        buildAddressInfo.county = from.getCounty().or(emptyEntry).getValue();
        buildAddressInfo.postalCode = from.getPostalCode().or(emptyEntry).getValue();
        // Copied from the source's sanitizing getter, so it is already sanitized here.
        buildAddressInfo.countryName = from.getCountryName();
        // Country is the only field resolved with an explicit presence check, and it falls back to
        // the literal "" when the entry is absent.
        buildAddressInfo.country = from.getCountry().isPresent() ? from.getCountry().get().getValue() : "";
        // displayAddress is not copied from the delivery address, so getDisplayAddress() is absent
        // for objects built this way.
        return buildAddressInfo;
    }

    protected AddressInfo(Parcel in) {
        houseName = in.readString();
        houseNumber = in.readString();
        street = in.readString();
        locality = in.readString();
        town = in.readString();
        county = in.readString();
        postalCode = in.readString();
        country = in.readString();
        countryName = in.readString();
        // Reads the nested display address last, matching writeToParcel; a null written there
        // reads back as null.
        displayAddress = in.readParcelable(AddressDisplayInfo.CREATOR.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(houseName);
        dest.writeString(houseNumber);
        dest.writeString(street);
        dest.writeString(locality);
        dest.writeString(town);
        dest.writeString(county);
        dest.writeString(postalCode);
        dest.writeString(country);
        dest.writeString(countryName);
        // The flags are passed through so the nested display address is written under the same
        // conditions as its parent.
        dest.writeParcelable(displayAddress, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel in) {
            return new AddressInfo(in);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };
}
