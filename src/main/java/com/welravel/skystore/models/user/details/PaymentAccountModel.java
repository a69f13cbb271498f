/*
 * Wraps a payment-account response: hypermedia links that point to further payment actions, and a
 * list of payment accounts. The link lookups search getLinks() by rel type and prefer the main rel
 * over an alternative, returning absent when neither is present. The account lookups search
 * paymentAccounts by PaymentMode in the same preferring way. The Parcel form carries just the
 * paymentAccounts list.
 */
package com.welravel.skystore.models.user.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PaymentAccountModel implements Parcelable {

    private List<HypermediaLink> links;
    @JsonProperty("paymentAccounts")
    private List<PaymentAccounts> paymentAccounts;

    public List<HypermediaLink> getLinks() {
        // Every link lookup below goes through this sanitized view instead of the raw field.
        return SanitizationUtils.sanitizeList(links);
    }

    public Optional<HypermediaLink> getCompletePaymentAccountSetupIfAny() {
        Optional<HypermediaLink> completePaymentAccountSetup = Optional.absent();
        // Searches once to test presence and again to fetch the link; the result equals the first
        // search, or absent when nothing matches.
        final boolean containCompletePaymentRel = HypermediaLink.findWithRelType(getLinks(), RelType.completePaymentAccountSetup).isPresent();
        completePaymentAccountSetup = containCompletePaymentRel ? HypermediaLink.findWithRelType(getLinks(), RelType.completePaymentAccountSetup) : completePaymentAccountSetup;
        return completePaymentAccountSetup;
    }

    public Optional<HypermediaLink> getPaymentSetupIfAny() {
        Optional<HypermediaLink> paymentDetails = Optional.absent();
        final boolean containPaymentAccountDetails = HypermediaLink.findWithRelType(getLinks(), RelType.setupPaymentAccount).isPresent();
        final boolean containMppDetails = HypermediaLink.findWithRelType(getLinks(), RelType.mppdetails).isPresent();
        // setupPaymentAccount wins over mppdetails; for example, links holding both rels return
        // the setupPaymentAccount link.
        if (containPaymentAccountDetails)
            paymentDetails = HypermediaLink.findWithRelType(getLinks(), RelType.setupPaymentAccount);
        else if (containMppDetails)
            paymentDetails = HypermediaLink.findWithRelType(getLinks(), RelType.mppdetails);
        return paymentDetails;
    }

    public Optional<HypermediaLink> getPaymentDetailsIfAny() {
        Optional<HypermediaLink> paymentDetails = Optional.absent();
        final boolean containPaymentAccountDetails = HypermediaLink.findWithRelType(getLinks(), RelType.paymentAccountDetails).isPresent();
        final boolean containMppDetails = HypermediaLink.findWithRelType(getLinks(), RelType.mppinformation).isPresent();
        // paymentAccountDetails wins over mppinformation, and only when it is missing is the
        // mppinformation link returned.
        if (containPaymentAccountDetails)
            paymentDetails = HypermediaLink.findWithRelType(getLinks(), RelType.paymentAccountDetails);
        else if (containMppDetails)
            paymentDetails = HypermediaLink.findWithRelType(getLinks(), RelType.mppinformation);
        return paymentDetails;
    }

    // For jackson
    @SuppressWarnings("UnusedDeclaration")
    private PaymentAccountModel() {
    }

    /**
     * Returns the first DigitalWallet account. Elements with a null paymentMode do not match.
     */
    public Optional<PaymentAccounts> getDigitalWalletPaymentAccountIfAny() {
        // Absent when the list holds no DigitalWallet account, since the find result is wrapped
        // with fromNullable.
        return Optional.fromNullable(ListHelper.find(paymentAccounts,
                element -> PaymentMode.DigitalWallet.equals(element.getPaymentMode()))
        );
    }

    /**
     * A CreditCard account takes precedence. Otherwise an MPP account is returned under this name,
     * and absent when there is neither. As above, elements with a null paymentMode do not match.
     */
    public Optional<PaymentAccounts> getCreditCardPaymentAccountIfAny() {
        Optional<PaymentAccounts> creditCardPaymentAccount = Optional.absent();
        // Both presence tests run before either lookup, and the chosen branch then repeats its
        // search to fetch the matching element.
        final boolean containCreditCardPaymentType = Optional.fromNullable(ListHelper.find(paymentAccounts,
                element -> PaymentMode.CreditCard.equals(element.getPaymentMode()))).isPresent();
        final boolean containMppPaymentType = Optional.fromNullable(ListHelper.find(paymentAccounts,
                element -> PaymentMode.MPP.equals(element.getPaymentMode()))).isPresent();

        // With accounts [MPP, CreditCard] this returns the CreditCard element, even though MPP
        // comes first in the list.
        if (containCreditCardPaymentType)
            creditCardPaymentAccount = Optional.fromNullable(ListHelper.find(paymentAccounts,
                    element -> PaymentMode.CreditCard.equals(element.getPaymentMode()))
            );

        else if (containMppPaymentType)
            creditCardPaymentAccount = Optional.fromNullable(ListHelper.find(paymentAccounts,
                    element -> PaymentMode.MPP.equals(element.getPaymentMode()))
            );

        return creditCardPaymentAccount;
    }

    protected PaymentAccountModel(Parcel in) {
        // Rebuilds the list in written order through PaymentAccounts.CREATOR; it must stay paired
        // with writeTypedList below.
        paymentAccounts = in.createTypedArrayList(PaymentAccounts.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores each element through its own writeToParcel, which is why
        // createTypedArrayList can rebuild it with the matching CREATOR.
        dest.writeTypedList(paymentAccounts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentAccountModel> CREATOR = new Creator<PaymentAccountModel>() {
        @Override
        public PaymentAccountModel createFromParcel(Parcel in) {
            return new PaymentAccountModel(in);
        }

        @Override
        public PaymentAccountModel[] newArray(int size) {
            return new PaymentAccountModel[size];
        }
    };
}
