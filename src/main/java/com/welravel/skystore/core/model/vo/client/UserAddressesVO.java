/*
 * Parcelable snapshot of a user's addresses: one validated delivery address, a list of address
 * entries and the hypermedia links that came with them. buildFromNewDto maps a
 * UserAddressesContent into it, converting each address through AddressVO.buildFromNewDto and each
 * delivery address part through AddressValueObjectVO.buildFromNewDto. The Builder can start empty
 * or from an existing instance to produce an altered copy. Parcelling writes the delivery address,
 * the address list and the links in that order, and the Parcel constructor reads them back in the
 * same order.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.server.user.address.AddressValueObjectVO;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.support.arrow.collections.Lists;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class UserAddressesVO implements Parcelable {

    /**
     * When created by buildFromNewDto this holds whatever the ValidatedAddressVO builder builds,
     * including the case where the source had no delivery address.
     */
    private final ValidatedAddressVO deliveryAddress;
    private final List<AddressVO> addresses;
    private final List<HypermediaLink> links;

    private UserAddressesVO(ValidatedAddressVO deliveryAddress, List<AddressVO> addresses, List<HypermediaLink> links) {
        this.deliveryAddress = deliveryAddress;
        this.addresses = addresses;
        this.links = links;
    }

    private UserAddressesVO(Builder builder) {
        deliveryAddress = builder.deliveryAddresses;
        addresses = builder.addresses;
        links = builder.links;
    }

    /**
     * Reads fields in the order writeToParcel writes them; addresses are read into a fresh list,
     * while links get a new list from createTypedArrayList.
     */
    private UserAddressesVO(Parcel in) {
        deliveryAddress = in.readParcelable(AddressVO.class.getClassLoader());
        addresses = new ArrayList<>();
        in.readTypedList(addresses, AddressVO.CREATOR);
        links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    /**
     * When the content has no delivery address, the ValidatedAddressVO builder is built untouched,
     * so every part and the valid flag keep the builder's defaults. Otherwise each part of the
     * delivery address goes through AddressValueObjectVO.buildFromNewDto. The address list is
     * mapped entry by entry and the links are passed through Lists.newArrayList.
     */
    public static UserAddressesVO buildFromNewDto(UserAddressesContent content) {

        ValidatedAddressVO.Builder builder = ValidatedAddressVO.Builder.aValidatedAddressVO();

        Optional<DeliveryAddressInfo> deliveryAddressInfoOpt = content.getDeliveryAddress();

        if (deliveryAddressInfoOpt.isPresent()) {
            builder
                    .isValid(deliveryAddressInfoOpt.isPresent() && deliveryAddressInfoOpt.get().isValid())
                    .houseName(AddressValueObjectVO.buildFromNewDto(deliveryAddressInfoOpt.get().getHouseName()))
                    .street(AddressValueObjectVO.buildFromNewDto(deliveryAddressInfoOpt.get().getStreet()))
                    .locality(AddressValueObjectVO.buildFromNewDto(deliveryAddressInfoOpt.get().getLocality()))
                    .town(AddressValueObjectVO.buildFromNewDto(deliveryAddressInfoOpt.get().getTown()))
                    .county(AddressValueObjectVO.buildFromNewDto(deliveryAddressInfoOpt.get().getCounty()))
                    .postalCode(AddressValueObjectVO.buildFromNewDto(deliveryAddressInfoOpt.get().getPostalCode()))
                    .country(AddressValueObjectVO.buildFromNewDto(deliveryAddressInfoOpt.get().getCountry()));
        }

        return new UserAddressesVO(builder.build(), CollectionUtils.map(content.getAddresses(),
                AddressVO::buildFromNewDto), Lists.newArrayList(content.getLinks()));
    }

    public List<AddressVO> getAddresses() {
        return addresses;
    }

    public ValidatedAddressVO getDeliveryAddress() {
        return deliveryAddress;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor: delivery address, then addresses, then
     * links; flags of 0 are passed for the nested parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.deliveryAddress, 0);
        dest.writeTypedList(this.addresses);
        dest.writeTypedList(this.links);
    }

    public static final Creator<UserAddressesVO> CREATOR = new Creator<UserAddressesVO>() {
        @Override
        public UserAddressesVO createFromParcel(Parcel source) {
            return new UserAddressesVO(source);
        }

        @Override
        public UserAddressesVO[] newArray(int size) {
            return new UserAddressesVO[size];
        }
    };

    public static final class Builder {
        private ValidatedAddressVO deliveryAddresses;
        private List<AddressVO> addresses;
        private List<HypermediaLink> links;

        public Builder() {
        }

        /**
         * Copies the three references from an existing instance, so the lists are shared with the
         * original rather than duplicated; changing a list obtained this way changes the original
         * too.
         */
        public Builder(UserAddressesVO original) {
            this.deliveryAddresses = original.deliveryAddress;
            this.addresses = original.addresses;
            this.links = original.links;
        }

        public static Builder anUserAddressVO() {
            return new Builder();
        }

        public Builder deliveryAddresses(ValidatedAddressVO deliveryAddresses) {
            this.deliveryAddresses = deliveryAddresses;
            return this;
        }

        public Builder addresses(List<AddressVO> addresses) {
            this.addresses = addresses;
            return this;
        }

        public Builder links(List<HypermediaLink> links) {
            this.links = links;
            return this;
        }

        public UserAddressesVO build() {
            return new UserAddressesVO(this);
        }

    }
}
