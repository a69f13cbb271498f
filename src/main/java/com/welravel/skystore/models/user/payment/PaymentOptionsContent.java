/*
 * Holds a preferred payment mode, a price, the available payment options and navigation links, and
 * picks one option as preferred. getPreferred scans the options through tryFind for the one whose
 * mode equals the preferred mode. It falls back to the first option when nothing matches, or when
 * the match is a wallet without enough balance. The link accessors search links by relation type;
 * the pending-actions and device-status lookups pass a raw string and return the link itself
 * instead of an Optional.
 */
package com.welravel.skystore.models.user.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.user.details.PaymentMode;
import com.welravel.skystore.support.arrow.functions.Predicate;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.CollectionUtils;
import com.welravel.skystore.support.util.CurrencyUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.List;

public class PaymentOptionsContent implements Parcelable {

    /**
     * Shared instance built by the private constructor, with every field null. On it,
     * getPaymentOptions returns null and getPreferred returns null.
     */
    public static PaymentOptionsContent EMPTY = new PaymentOptionsContent();

    public final static Parcelable.Creator<PaymentOptionsContent> CREATOR = new Parcelable.Creator<PaymentOptionsContent>() {
        @Override
        public PaymentOptionsContent createFromParcel(Parcel source) {
            return new PaymentOptionsContent(source);
        }

        @Override
        public PaymentOptionsContent[] newArray(int size) {
            return new PaymentOptionsContent[size];
        }
    };

    private PaymentMode preferredPaymentMode;
    private Price price;
    private List<PaymentOption> paymentOptions;
    private List<HypermediaLink> links;

    private PaymentOptionsContent() {

    }

    /**
     * Linear scan that returns the first option the predicate accepts. It returns null when
     * nothing matches or when the list is null.
     */
    private PaymentOption tryFind(Predicate<PaymentOption> predicate) {
        if (paymentOptions != null) {

            for (PaymentOption option : paymentOptions) {
                if (predicate.apply(option)) {
                    return option;
                }
            }
        }

        return null;
    }

    public PaymentMode getPreferredPaymentMode() {
        return preferredPaymentMode;
    }

    public List<PaymentOption> getPaymentOptions() {
        return paymentOptions;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }

    public Price getPrice() {
        return price;
    }

    public HypermediaLink tryGetPendingActionsLink() {
        return HypermediaLink.findWithRelType(links, "pendingActions");
    }

    public HypermediaLink tryGetDeviceStatusLink() {
        return HypermediaLink.findWithRelType(links, "deviceStatus");
    }

    public Optional<HypermediaLink> tryGetPaymentAccountsLink() {
        return HypermediaLink.findWithRelType(links, RelType.PaymentAccounts);
    }

    public Optional<HypermediaLink> tryGetAddressListNavigationLink() {
        return HypermediaLink.findWithRelType(links, RelType.AddressList);
    }

    public Optional<HypermediaLink> tryGetPromoCodeNavigationLink() {
        return HypermediaLink.findWithRelType(links, RelType.paymentOptionsWithPromocode);
    }

    @JsonIgnore
    public PaymentOption getPreferred() {
        // The predicate skips null entries. When the preferred mode is null, only options whose
        // mode is also null match.
        PaymentOption preferredPaymentOption = tryFind(paymentOption -> paymentOption != null && paymentOption.getPaymentMode() == getPreferredPaymentMode());

        if (preferredPaymentOption != null) {
            // A matched wallet is returned only if its balance is above 0.01. For example a
            // balance of "0.01" gives 0.01 > 0.01, which is false, so the fallback applies, while
            // "5.00" keeps the wallet. A matched option that is not a wallet is returned with no
            // balance check.
            BigDecimal minAmountForWalletOption = CurrencyUtils.currencyFromString("0.01");
            if (!preferredPaymentOption.isDigitalWallet() || preferredPaymentOption.isDigitalWallet() && preferredPaymentOption.getBalance() > minAmountForWalletOption.doubleValue()) {
                return preferredPaymentOption;
            }
        }

        // Falls back to the first option, which can be that same low-balance wallet if it is at
        // index 0. Returns null for a null or empty list.
        return paymentOptions != null && paymentOptions.size() > 0 ? paymentOptions.get(0) : null;
    }

    public List<PaymentOption> getPaymentOptionsForPaymentMode(PaymentMode paymentMode) {
        // Keeps the options whose mode equals the argument by identity, using
        // CollectionUtils.filter.
        return CollectionUtils.filter(paymentOptions, paymentOption -> paymentOption.getPaymentMode() == paymentMode);
    }

    protected PaymentOptionsContent(Parcel in) {
        // A null string, which is what a null mode is written as, is read back as
        // PaymentMode.Unknown, so a null mode becomes Unknown after a round trip. A name that is
        // not in the enum makes valueOf throw IllegalArgumentException.
        String preferredPaymentModeString = in.readString();
        this.preferredPaymentMode = preferredPaymentModeString != null ? PaymentMode.valueOf(preferredPaymentModeString) : PaymentMode.Unknown;
        this.price = in.readParcelable(Price.CREATOR.getClass().getClassLoader());
        this.paymentOptions = in.createTypedArrayList(PaymentOption.CREATOR);
        this.links = in.createTypedArrayList(HypermediaLink.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is stored by name(), which the parcel constructor turns back into a value with
        // valueOf.
        dest.writeString(this.preferredPaymentMode == null ? null : this.preferredPaymentMode.name());
        dest.writeParcelable(this.price, flags);
        dest.writeTypedList(this.paymentOptions);
        dest.writeTypedList(this.links);
    }
}
