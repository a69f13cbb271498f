/*
 * Describes one payment account: its mode and its currency and balance as strings. Jackson fills
 * it through the private constructor. The string getters turn null or empty values into "", so
 * callers can display them without null checks. The mode is returned as stored, and the parcel
 * keeps it as a Serializable ahead of the three strings.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.support.arrow.strings.Strings;

public class PaymentAccounts implements Parcelable {
    /**
     * May be null when the JSON value is blank, since PaymentMode.fromJsonValue returns null for
     * that case; the mode lookups in PaymentAccountModel then match nothing.
     */
    private PaymentMode paymentMode;
    private String currencySymbol;
    private String currency;
    private String balance;

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public String getCurrencySymbol() {
        // Null and empty both read as ""; a whitespace-only symbol is returned unchanged.
        return Strings.isNullOrEmpty(currencySymbol) ? "" : currencySymbol;
    }

    public String getCurrency() {
        return Strings.isNullOrEmpty(currency) ? "" : currency;
    }

    public String getBalance() {
        return Strings.isNullOrEmpty(balance) ? "" : balance;
    }

    // For jackson
    @SuppressWarnings("UnusedDeclaration")
    private PaymentAccounts() {
    }

    protected PaymentAccounts(Parcel in) {
        // The enum is read back as a Serializable, so a null mode survives the round trip; reading
        // must follow the write order below.
        paymentMode = (PaymentMode) in.readSerializable();
        currencySymbol = in.readString();
        currency = in.readString();
        balance = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(paymentMode);
        dest.writeString(currencySymbol);
        dest.writeString(currency);
        dest.writeString(balance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentAccounts> CREATOR = new Creator<PaymentAccounts>() {
        @Override
        public PaymentAccounts createFromParcel(Parcel in) {
            return new PaymentAccounts(in);
        }

        @Override
        public PaymentAccounts[] newArray(int size) {
            return new PaymentAccounts[size];
        }
    };
}
