/*
 * Presents a UserAddressesVO plus an optional selected AddressVO as UserAddressesContent. Address
 * lists and delivery addresses are wrapped on each call in SyntheticAddressInfo and
 * SyntheticDeliveryAddressInfo, and links come straight from the VO. getId and getRel throw
 * UnsupportedOperationException. Parcelling writes the two VOs and reads them back in the same
 * order.
 */
package com.welravel.skystore.presentation.transact.legacyinterop.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.UserAddressesVO;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.user.details.AddressInfo;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.support.arrow.collections.Iterables;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.CollectionUtils;

import java.util.List;

/**
 * A synthetic {@link com.welravel.skystore.models.user.details.UserAddressesContent} implementation backed by
 * a {@link UserAddressesVO} and an optionally selected delivery address.
 */
@Deprecated
public class SyntheticUserAddressesContent extends UserAddressesContent {

    private final UserAddressesVO userAddressesVO;
    /**
     * May be null; getDeliveryAddress then falls back to the account's stored delivery address.
     */
    private final AddressVO selectedAddressVO;

    public SyntheticUserAddressesContent(final UserAddressesVO userAddressesVO, final AddressVO selectedAddressVO) {
        this.userAddressesVO = userAddressesVO;
        this.selectedAddressVO = selectedAddressVO;
    }

    @Override
    public Optional<DeliveryAddressInfo> getAccountDeliveryAddress() {
        // Always returns the account's stored delivery address, ignoring any selected address.
        return Optional.of(new SyntheticDeliveryAddressInfo(this.userAddressesVO.getDeliveryAddress()));
    }

    @Override
    public List<AddressInfo> getAddresses() {
        // Each AddressVO is wrapped in a new SyntheticAddressInfo on every call, so the results
        // are not cached.
        return CollectionUtils.map(this.userAddressesVO.getAddresses(), SyntheticAddressInfo::new);
    }

    @Override
    public Optional<DeliveryAddressInfo> getDeliveryAddress() {
        // A selected address takes priority. When selectedAddressVO is set, this wraps it, while
        // getAccountDeliveryAddress still wraps the stored address. When it is null, both methods
        // return equivalent wrappers.
        return Optional.of(this.selectedAddressVO == null
                ? new SyntheticDeliveryAddressInfo(this.userAddressesVO.getDeliveryAddress())
                : new SyntheticDeliveryAddressInfo(this.selectedAddressVO));
    }

    @Override
    public String getId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<HypermediaLink> getLinks() {
        return this.userAddressesVO.getLinks();
    }

    @Override
    public RelType getRel() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<HypermediaLink> tryGetLink(final RelType relType) {
        // Matches a link when the RelType's string form equals the link's rel, ignoring case. For
        // example, a RelType whose toString is "payment" matches a link with rel "Payment". The
        // result is empty when no link matches.
        return Iterables.tryFind(
                this.getLinks(),
                x -> relType.toString().compareToIgnoreCase(x.getRel()) == 0);
    }

    protected SyntheticUserAddressesContent(Parcel in) {
        this.userAddressesVO = in.readParcelable(UserAddressesVO.CREATOR.getClass().getClassLoader());
        // Must mirror the order in writeToParcel; a null selected address round-trips as null.
        this.selectedAddressVO = in.readParcelable(AddressVO.CREATOR.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.userAddressesVO, flags);
        dest.writeParcelable(this.selectedAddressVO, flags);
    }

    public static final Parcelable.Creator<SyntheticUserAddressesContent> CREATOR = new Parcelable.Creator<SyntheticUserAddressesContent>() {
        @Override
        public SyntheticUserAddressesContent createFromParcel(Parcel source) {
            return new SyntheticUserAddressesContent(source);
        }

        @Override
        public SyntheticUserAddressesContent[] newArray(int size) {
            return new SyntheticUserAddressesContent[size];
        }
    };
}
