/*
 * Holds the account tied to a payment option, made of a title, an account reference and an
 * address, and parcels them in a fixed order. The string getters return
 * SanitizationUtils.sanitizeString of their field, while getAddress returns its field unchanged.
 */
package com.welravel.skystore.models.user.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.user.details.AddressInfo;

public class PaymentOptionAccountModel implements Parcelable {
    public final static Parcelable.Creator<PaymentOptionAccountModel> CREATOR = new Parcelable.Creator<PaymentOptionAccountModel>() {
        @Override
        public PaymentOptionAccountModel createFromParcel(Parcel source) {
            return new PaymentOptionAccountModel(source);
        }

        @Override
        public PaymentOptionAccountModel[] newArray(int size) {
            return new PaymentOptionAccountModel[size];
        }
    };

    private String title;
    private String accountReference;
    private AddressInfo address;

    public String getTitle() {
        return SanitizationUtils.sanitizeString(title);
    }

    public String getAccountReference() {
        return SanitizationUtils.sanitizeString(accountReference);
    }

    public AddressInfo getAddress() {
        return address;
    }

    /**
     * Private no-argument constructor, and fields stay null until they are filled.
     */
    private PaymentOptionAccountModel() {
    }

    /**
     * Reads the title, the reference, then the address, matching writeToParcel. The address is
     * resolved through the class loader of the AddressInfo.CREATOR instance's class.
     */
    protected PaymentOptionAccountModel(Parcel in) {
        this.title = in.readString();
        this.accountReference = in.readString();
        this.address = in.readParcelable(AddressInfo.CREATOR.getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.accountReference);
        // Written last, so that it lines up with the final read in the parcel constructor.
        dest.writeParcelable(this.address, flags);
    }
}
