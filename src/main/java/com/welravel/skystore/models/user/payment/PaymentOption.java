/*
 * Describes one way to pay: a title, a payment mode, a flow, balance figures kept as strings,
 * currency data, an optional account and hypermedia links. The balance getters build on each
 * other: the string form turns null or empty into "0", the BigDecimal form parses that string
 * through CurrencyUtils, and the double form converts the BigDecimal. The action lookups search
 * the link list by relation type. Reading and writing the parcel keep the same ten-field order.
 */
package com.welravel.skystore.models.user.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.user.details.PaymentMode;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.CurrencyUtils;

import java.math.BigDecimal;
import java.util.List;

public class PaymentOption implements Parcelable {
    public final static Parcelable.Creator<PaymentOption> CREATOR = new Parcelable.Creator<PaymentOption>() {
        @Override
        public PaymentOption createFromParcel(Parcel source) {
            return new PaymentOption(source);
        }

        @Override
        public PaymentOption[] newArray(int size) {
            return new PaymentOption[size];
        }
    };

    private String title;
    private PaymentMode paymentMode;
    private String paymentFlow;
    private String balance;
    private String remainingToPay;
    private String balanceUsage;
    private String currency;
    private String currencySymbol;
    private PaymentOptionAccountModel account;
    private List<HypermediaLink> links;

    private PaymentOption() {

    }

    public String getTitle() {
        return title;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public String getPaymentFlow() {
        return paymentFlow;
    }

    /**
     * Converts to double, so precision beyond what a double holds is lost.
     * PaymentOptionsContent.getPreferred compares this value against its wallet threshold.
     */
    public double getBalance() {
        return getBalanceAsBigDecimal().doubleValue();
    }

    public BigDecimal getBalanceAsBigDecimal() {
        return CurrencyUtils.currencyFromString(getBalanceAsString());
    }

    /**
     * Null or empty becomes "0", so the parse in getBalanceAsBigDecimal always receives text. For
     * example "12.50" passes through unchanged.
     */
    public String getBalanceAsString() {
        return balance == null || balance.isEmpty() ? "0" : balance;
    }

    public String getCurrencySymbol() {
        return SanitizationUtils.sanitizeString(currencySymbol);
    }

    /**
     * Wraps the nullable account so that callers test for presence instead of checking null.
     */
    public Optional<PaymentOptionAccountModel> getAccount() {
        return Optional.fromNullable(account);
    }

    /**
     * Returns the raw list, which may be null.
     */
    public Iterable<HypermediaLink> getLinks() {
        return links;
    }

    /**
     * Compares enum identity, so a null mode gives false.
     */
    public boolean isDigitalWallet() {
        return paymentMode == PaymentMode.DigitalWallet;
    }

    /**
     * Searches links for the PayWithAccount relation. The result is an empty Optional when no link
     * matches.
     */
    public Optional<HypermediaLink> tryGetPayWithAccountAction() {
        return HypermediaLink.findWithRelType(links, RelType.PayWithAccount);
    }

    public Optional<HypermediaLink> tryGetTransactionPinCheckAction() {
        return HypermediaLink.findWithRelType(links, RelType.TransactionPinCheck);
    }

    public String getRemainingToPay() {
        return remainingToPay;
    }

    public String getBalanceUsage() {
        return balanceUsage;
    }

    protected PaymentOption(Parcel in) {
        this.title = in.readString();
        // The mode is read through Java serialization, to match writeSerializable in
        // writeToParcel.
        this.paymentMode = (PaymentMode) in.readSerializable();
        this.paymentFlow = in.readString();
        this.balance = in.readString();
        this.remainingToPay = in.readString();
        this.balanceUsage = in.readString();
        this.currency = in.readString();
        this.currencySymbol = in.readString();
        // The account's class loader is taken from the class of the
        // PaymentOptionAccountModel.CREATOR instance. A null account is written as null and read
        // back as null.
        this.account = in.readParcelable(PaymentOptionAccountModel.CREATOR.getClass().getClassLoader());
        this.links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the parcel constructor exactly, field by field.
        dest.writeString(this.title);
        dest.writeSerializable(this.paymentMode);
        dest.writeString(this.paymentFlow);
        dest.writeString(this.balance);
        dest.writeString(this.remainingToPay);
        dest.writeString(this.balanceUsage);
        dest.writeString(this.currency);
        dest.writeString(this.currencySymbol);
        dest.writeParcelable(this.account, flags);
        dest.writeTypedList(this.links);
    }
}
