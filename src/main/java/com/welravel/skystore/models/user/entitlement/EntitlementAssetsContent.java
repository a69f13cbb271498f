/*
 * Wraps a list of EntitlementAsset items and parcels it as a typed list, each element written and
 * rebuilt through EntitlementAsset.CREATOR. The getter hands the list out through
 * SanitizationUtils.sanitizeList.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.SanitizationUtils;

import java.util.List;

@SuppressWarnings("RedundantModifiersJS")
public class EntitlementAssetsContent implements Parcelable {

    private List<EntitlementAsset> entitlementsAssets;


    //Getters

    public List<EntitlementAsset> getEntitlementsAssets() {
        return SanitizationUtils.sanitizeList(entitlementsAssets);
    }


    private EntitlementAssetsContent() {
    }

    //Parcelable implementation

    protected EntitlementAssetsContent(Parcel in) {
        // createTypedArrayList returns null where writeTypedList was given null; otherwise it
        // returns a new ArrayList with the same length and order.
        this.entitlementsAssets = in.createTypedArrayList(EntitlementAsset.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.entitlementsAssets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntitlementAssetsContent> CREATOR = new Creator<EntitlementAssetsContent>() {
        public EntitlementAssetsContent createFromParcel(Parcel source) {
            return new EntitlementAssetsContent(source);
        }

        public EntitlementAssetsContent[] newArray(int size) {
            return new EntitlementAssetsContent[size];
        }
    };
}
