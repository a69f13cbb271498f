/*
 * Adapts an AddressVO to the AddressInfo type so that code written against AddressInfo can read
 * its fields. Most getters forward straight to the wrapped value, while getDisplayAddress and
 * getHouseNumber throw UnsupportedOperationException. Parcelling writes the single AddressVO, and
 * the protected Parcel constructor, reached through CREATOR, reads it back.
 */
package com.welravel.skystore.presentation.transact.legacyinterop.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.models.user.details.AddressDisplayInfo;
import com.welravel.skystore.models.user.details.AddressInfo;
import com.welravel.skystore.support.arrow.optional.Optional;

/**
 * A synthetic {@link com.welravel.skystore.models.user.details.AddressInfo} implementation backed by an
 * {@link AddressVO}, letting old logic work against this data source.
 */
@Deprecated
public class SyntheticAddressInfo extends AddressInfo {

    /**
     * Never reassigned after construction, so every getter reads the same AddressVO; a null here
     * makes each forwarding getter throw NullPointerException.
     */
    private final AddressVO addressVO;

    public SyntheticAddressInfo(AddressVO addressVO) {
        this.addressVO = addressVO;
    }

    @Override
    public String getCountry() {
        // Returns the country object's toString form, unlike getCountryName, which returns the
        // VO's separate country string.
        return addressVO.getCountry().toString();
    }

    @Override
    public String getCountryName() {
        return addressVO.getCountryString();
    }

    @Override
    public String getCounty() {
        return addressVO.getCounty();
    }

    @Override
    public Optional<AddressDisplayInfo> getDisplayAddress() {
        // Callers must not ask this type for a display address or a house number; both calls
        // throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getHouseName() {
        return addressVO.getHouseName();
    }

    @Override
    public String getHouseNumber() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getLocality() {
        return addressVO.getLocality();
    }

    @Override
    public String getPostalCode() {
        return addressVO.getPostalCode();
    }

    @Override
    public String getStreet() {
        return addressVO.getStreet();
    }

    @Override
    public String getTown() {
        return addressVO.getTown();
    }

    protected SyntheticAddressInfo(Parcel in) {
        // Resolves AddressVO through the class loader of its CREATOR's class; the value must have
        // been written by writeToParcel.
        this.addressVO = in.readParcelable(AddressVO.CREATOR.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.addressVO, flags);
    }

    public static final Parcelable.Creator<SyntheticAddressInfo> CREATOR = new Parcelable.Creator<SyntheticAddressInfo>() {
        @Override
        public SyntheticAddressInfo createFromParcel(Parcel source) {
            return new SyntheticAddressInfo(source);
        }

        @Override
        public SyntheticAddressInfo[] newArray(int size) {
            return new SyntheticAddressInfo[size];
        }
    };
}
