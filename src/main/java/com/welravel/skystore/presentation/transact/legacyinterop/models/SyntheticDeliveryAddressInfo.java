/*
 * Wraps either an AddressVO or a ValidatedAddressVO as a DeliveryAddressInfo. Each public
 * constructor sets one field and nulls the other, and every getter checks addressVO first. A plain
 * address reports each field as an Entry marked valid, while a validated address copies the value
 * and validity from its per-field result. isValid follows the same split. Parcelling writes both
 * fields, one of them null, and reads them back in the same order.
 */
package com.welravel.skystore.presentation.transact.legacyinterop.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.ValidatedAddressVO;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.support.arrow.optional.Optional;

/**
 * A synthetic {@link com.welravel.skystore.models.user.details.DeliveryAddressInfo} implementation backed by
 * either an {@link AddressVO} or a {@link ValidatedAddressVO}, letting old logic work against these data sources.
 */
@Deprecated
public class SyntheticDeliveryAddressInfo extends DeliveryAddressInfo {

    /**
     * At most one of these two fields is set by the public constructors. Getters dereference
     * validatedAddressVO whenever addressVO is null, so passing null to either constructor fails
     * with NullPointerException on first access.
     */
    private final AddressVO addressVO;
    private final ValidatedAddressVO validatedAddressVO;

    public SyntheticDeliveryAddressInfo(final AddressVO address) {
        addressVO = address;
        validatedAddressVO = null;
    }

    public SyntheticDeliveryAddressInfo(final ValidatedAddressVO address) {
        this.addressVO = null;
        validatedAddressVO = address;
    }

    @Override
    public Optional<Entry> getCountry() {
        // For a plain AddressVO the Entry pairs the country's toString with true. For a validated
        // one it pairs the country value with that field's own isValid result.
        return Optional.of(addressVO != null
                ? new Entry(addressVO.getCountry().toString(), true)
                : new Entry(validatedAddressVO.getCountry().getValue(), validatedAddressVO.getCountry().isValid()));
    }

    @Override
    public String getCountryName() {
        // For a validated address this returns the same raw country value that getCountry reports,
        // not a separate display name.
        return addressVO != null ? addressVO.getCountryString() : validatedAddressVO.getCountry().getValue();
    }

    @Override
    public Optional<Entry> getCounty() {
        return Optional.of(addressVO != null
                ? new Entry(addressVO.getCounty(), true)
                : new Entry(validatedAddressVO.getCounty().getValue(), validatedAddressVO.getCounty().isValid()));
    }

    @Override
    public Optional<Entry> getHouseName() {
        return Optional.of(addressVO != null
                ? new Entry(addressVO.getHouseName(), true)
                : new Entry(validatedAddressVO.getHouseName().getValue(), validatedAddressVO.getHouseName().isValid()));
    }

    @Override
    public Optional<Entry> getLocality() {
        return Optional.of(addressVO != null
                ? new Entry(addressVO.getLocality(), true)
                : new Entry(validatedAddressVO.getLocality().getValue(), validatedAddressVO.getLocality().isValid()));
    }

    @Override
    public Optional<Entry> getPostalCode() {
        return Optional.of(addressVO != null
                ? new Entry(addressVO.getPostalCode(), true)
                : new Entry(validatedAddressVO.getPostalCode().getValue(), validatedAddressVO.getPostalCode().isValid()));
    }

    @Override
    public Optional<Entry> getStreet() {
        return Optional.of(addressVO != null
                ? new Entry(addressVO.getStreet(), true)
                : new Entry(validatedAddressVO.getStreet().getValue(), validatedAddressVO.getStreet().isValid()));
    }

    @Override
    public Optional<Entry> getTown() {
        return Optional.of(addressVO != null
                ? new Entry(addressVO.getTown(), true)
                : new Entry(validatedAddressVO.getTown().getValue(), validatedAddressVO.getTown().isValid()));
    }

    @Override
    public boolean isValid() {
        // A plain AddressVO always counts as valid, so only the validated form can make this
        // false.
        return addressVO != null || validatedAddressVO.isValid();
    }

    protected SyntheticDeliveryAddressInfo(Parcel in) {
        // Reads must follow the write order: addressVO first, then validatedAddressVO. The field
        // that was null when written reads back as null, which keeps the one-of-two rule after a
        // round trip.
        this.addressVO = in.readParcelable(AddressVO.CREATOR.getClass().getClassLoader());
        this.validatedAddressVO = in.readParcelable(ValidatedAddressVO.CREATOR.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.addressVO, flags);
        dest.writeParcelable(this.validatedAddressVO, flags);
    }

    public static final Parcelable.Creator<SyntheticDeliveryAddressInfo> CREATOR = new Parcelable.Creator<SyntheticDeliveryAddressInfo>() {
        @Override
        public SyntheticDeliveryAddressInfo createFromParcel(Parcel source) {
            return new SyntheticDeliveryAddressInfo(source);
        }

        @Override
        public SyntheticDeliveryAddressInfo[] newArray(int size) {
            return new SyntheticDeliveryAddressInfo[size];
        }
    };
}
