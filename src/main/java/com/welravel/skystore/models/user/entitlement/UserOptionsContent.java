/*
 * Groups a user's entitlements, offers, remote download options and entitlement actions, and
 * carries them across Android parcels. The three list getters return
 * SanitizationUtils.sanitizeList of the field, while getEntitlementActions returns its field as
 * is. Reading and writing the parcel follow one order: three typed lists, then the actions object.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@SuppressWarnings("unused")
public class UserOptionsContent implements Parcelable {
    public final static Parcelable.Creator<UserOptionsContent> CREATOR = new Parcelable.Creator<UserOptionsContent>() {
        @Override
        public UserOptionsContent createFromParcel(Parcel source) {
            return new UserOptionsContent(source);
        }

        @Override
        public UserOptionsContent[] newArray(int size) {
            return new UserOptionsContent[size];
        }
    };

    private List<Entitlement> entitlements;
    private List<OfferModel> offers;
    private List<RemoteDownloadOption> remoteDownloadOptions;
    @SuppressWarnings("WeakerAccess")
    @JsonProperty("entitlementActions")
    private EntitlementActions entitlementActions;

    public List<Entitlement> getEntitlements() {
        return SanitizationUtils.sanitizeList(entitlements);
    }

    public List<OfferModel> getOffers() {
        return SanitizationUtils.sanitizeList(offers);
    }

    public List<RemoteDownloadOption> getRemoteDownloadOptions() {
        return SanitizationUtils.sanitizeList(remoteDownloadOptions);
    }

    public EntitlementActions getEntitlementActions() {
        return entitlementActions;
    }

    private UserOptionsContent() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: entitlements, offers, remote download
     * options, then entitlementActions. The class loader for the nested actions object is taken
     * from the class of the EntitlementActions.CREATOR instance.
     */
    protected UserOptionsContent(Parcel in) {
        this.entitlements = in.createTypedArrayList(Entitlement.CREATOR);
        this.offers = in.createTypedArrayList(OfferModel.CREATOR);
        this.remoteDownloadOptions = in.createTypedArrayList(RemoteDownloadOption.CREATOR);
        this.entitlementActions = in.readParcelable(EntitlementActions.CREATOR.getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list with a marker, and createTypedArrayList turns that
        // marker back into null. A null field therefore survives the round trip as null.
        dest.writeTypedList(this.entitlements);
        dest.writeTypedList(this.offers);
        dest.writeTypedList(this.remoteDownloadOptions);
        // A null entitlementActions is written as a null parcelable and read back as null.
        dest.writeParcelable(this.entitlementActions, flags);
    }
}
