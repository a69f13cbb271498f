/*
 * Holds the lines of an address as shown to the user, filled by Jackson through the private
 * no-argument constructor and carried between Android components as a Parcelable. Fields keep the
 * raw received strings, and each getter passes its field through SanitizationUtils.sanitizeString
 * on every read. Parceling writes and reads the seven strings as a fixed sequence, so the reading
 * constructor and writeToParcel must stay in the same order.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.SanitizationUtils;

public class AddressDisplayInfo implements Parcelable {

    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String town;
    private String county;
    private String postalCode;
    private String country;

    public String getAddressLine1() {
        // Sanitization happens on read, not on storage, so the parcel below carries the
        // unsanitized values.
        return SanitizationUtils.sanitizeString(addressLine1);
    }

    public String getAddressLine2() {
        return SanitizationUtils.sanitizeString(addressLine2);
    }

    public String getAddressLine3() {
        return SanitizationUtils.sanitizeString(addressLine3);
    }

    public String getTown() {
        return SanitizationUtils.sanitizeString(town);
    }

    public String getCounty() {
        return SanitizationUtils.sanitizeString(county);
    }

    public String getPostalCode() {
        return SanitizationUtils.sanitizeString(postalCode);
    }

    public String getCountry() {
        return SanitizationUtils.sanitizeString(country);
    }

    // For jackson
    @SuppressWarnings("UnusedDeclaration")
    private AddressDisplayInfo() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them; inserting or reordering a
     * field on one side only shifts every later value into the wrong field.
     */
    protected AddressDisplayInfo(Parcel in) {
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        addressLine3 = in.readString();
        town = in.readString();
        county = in.readString();
        postalCode = in.readString();
        country = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string and comes back as null, so an address with
        // missing lines survives the round trip unchanged.
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(addressLine3);
        dest.writeString(town);
        dest.writeString(county);
        dest.writeString(postalCode);
        dest.writeString(country);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<AddressDisplayInfo> CREATOR = new Creator<AddressDisplayInfo>() {
        @Override
        public AddressDisplayInfo createFromParcel(Parcel in) {
            return new AddressDisplayInfo(in);
        }

        @Override
        public AddressDisplayInfo[] newArray(int size) {
            return new AddressDisplayInfo[size];
        }
    };
}
