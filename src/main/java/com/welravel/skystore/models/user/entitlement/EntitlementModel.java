/*
 * Wrapper whose single content field holds one Entitlement. The private no-arg constructor is
 * marked @JsonCreator for Jackson, and the Parcel support passes the Entitlement on as a nested
 * Parcelable.
 */
package com.welravel.skystore.models.user.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;

public class EntitlementModel implements Parcelable {

    private Entitlement content;

    @JsonCreator
    private EntitlementModel() {
    }

    public Entitlement getContent() {
        return content;
    }

    //Parcelable implementation

    protected EntitlementModel(Parcel in) {
        // Entitlement's own class loader lets readParcelable find Entitlement.CREATOR; a null
        // written by writeToParcel reads back as null.
        this.content = in.readParcelable(Entitlement.class.getClassLoader());
    }

    public static final Creator<EntitlementModel> CREATOR = new Creator<EntitlementModel>() {
        public EntitlementModel createFromParcel(Parcel source) {
            return new EntitlementModel(source);
        }

        public EntitlementModel[] newArray(int size) {
            return new EntitlementModel[size];
        }
    };



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
