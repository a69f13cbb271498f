/*
 * Pairs an Entitlement with the AssetDetailModel it refers to and parcels both as nested
 * Parcelables. The entitlement comes first and the asset second, the same order on write and read.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.catalog.AssetDetailModel;

@SuppressWarnings("RedundantModifiersJS")
public class EntitlementAsset implements Parcelable {

    private Entitlement entitlement;
    private AssetDetailModel asset;


    //Getters

    public Entitlement getEntitlement() {
        return entitlement;
    }

    public AssetDetailModel getAsset() {
        return asset;
    }


    /**
     * Both fields start as null.
     */
    protected EntitlementAsset() {
    }

    //Parcelable implementation

    protected EntitlementAsset(Parcel in) {
        // readParcelable returns null where writeParcelable wrote null, so either field may be
        // null after unparcelling.
        this.entitlement = in.readParcelable(Entitlement.CREATOR.getClass().getClassLoader());
        this.asset = in.readParcelable(AssetDetailModel.CREATOR.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.entitlement, flags);
        dest.writeParcelable(this.asset, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // A title of Film gives [asset.getTitle:Film].
        return String.format("[asset.getTitle:%s]", asset.getTitle());
    }

    public static final Creator<EntitlementAsset> CREATOR = new Creator<EntitlementAsset>() {
        public EntitlementAsset createFromParcel(Parcel source) {
            return new EntitlementAsset(source);
        }

        public EntitlementAsset[] newArray(int size) {
            return new EntitlementAsset[size];
        }
    };
}
