/*
 * Groups a user's list of addresses with two delivery addresses and returns them through
 * accessors. The delivery addresses come back as Optional values, and the list goes through
 * SanitizationUtils.sanitizeList. For parceling, ModelBase first writes or reads its own state;
 * the two delivery addresses and the list then follow in a fixed order that both directions share.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ModelBase;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class UserAddressesContent extends ModelBase implements Parcelable {

    protected List<AddressInfo> addresses;
    protected DeliveryAddressInfo deliveryAddress;
    protected DeliveryAddressInfo accountDeliveryAddress;

    public Optional<DeliveryAddressInfo> getDeliveryAddress() {
        return Optional.fromNullable(deliveryAddress);
    }

    public Optional<DeliveryAddressInfo> getAccountDeliveryAddress() {
        return Optional.fromNullable(accountDeliveryAddress);
    }

    public List<AddressInfo> getAddresses() {
        return SanitizationUtils.sanitizeList(addresses);
    }

    // Just for serialization/deserialization
    @SuppressWarnings("UnusedDeclaration")
    protected UserAddressesContent() {
    }

    protected UserAddressesContent(Parcel in) {
        // The superclass state has to be read first because writeToParcel also writes it first.
        // Reading it later would shift every field after it.
        super(in);
        // readParcelable needs a class loader to create the class whose name writeParcelable
        // stored. It takes the loader from the class of DeliveryAddressInfo's CREATOR object.
        // Either delivery address may be null; writeParcelable records a null and readParcelable
        // returns it as null.
        deliveryAddress = in.readParcelable(DeliveryAddressInfo.CREATOR.getClass().getClassLoader());
        accountDeliveryAddress = in.readParcelable(DeliveryAddressInfo.CREATOR.getClass().getClassLoader());
        // createTypedArrayList pairs with writeTypedList in writeToParcel and rebuilds each entry
        // through AddressInfo.CREATOR. A null list comes back as null.
        addresses = in.createTypedArrayList(AddressInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(deliveryAddress, flags);
        dest.writeParcelable(accountDeliveryAddress, flags);
        dest.writeTypedList(addresses);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserAddressesContent> CREATOR = new Parcelable.Creator<UserAddressesContent>() {
        @Override
        public UserAddressesContent createFromParcel(Parcel in) {
            return new UserAddressesContent(in);
        }

        @Override
        public UserAddressesContent[] newArray(int size) {
            return new UserAddressesContent[size];
        }
    };
}
