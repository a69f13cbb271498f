/*
 * Holds a payment card's last four digits and expiry date as strings. The no-argument constructor
 * leaves both null, while the Parcel constructor reads them in the order writeToParcel writes
 * them, last four digits then expiry date, so the two methods must change together.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentInfoModel implements Parcelable {

    private String lastFourDigits;
    private String expiryDate;

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    protected PaymentInfoModel() {
    }

    protected PaymentInfoModel(Parcel in) {
        lastFourDigits = in.readString();
        expiryDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastFourDigits);
        dest.writeString(expiryDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentInfoModel> CREATOR = new Creator<PaymentInfoModel>() {
        @Override
        public PaymentInfoModel createFromParcel(Parcel in) {
            return new PaymentInfoModel(in);
        }

        @Override
        public PaymentInfoModel[] newArray(int size) {
            return new PaymentInfoModel[size];
        }
    };
}
