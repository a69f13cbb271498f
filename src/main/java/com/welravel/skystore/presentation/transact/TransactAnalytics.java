/*
 * Records analytics for a checkout flow and its promo-code dialog. The checkout methods put
 * section, title, price, purchase-type and title-type keys directly on the one shared
 * AnalyticsContext and then call trackState or trackAction. The promo-code methods instead chain
 * from analyticsContext.newContext(). setTransactErrorAnalytics maps a Volley error class, and for
 * server errors the HTTP status, to one AnalyticsForErrorMessage entry. A successful purchase is
 * also reported to Firebase, and the two link-account methods show a Toast.
 */
package com.welravel.skystore.presentation.transact;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.BadUrlError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.analytics.FirebaseAnalytics;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.UserOptionsDto;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

/**
 * Holds no per-purchase state of its own; every value tracked comes from the method arguments or
 * fixed strings.
 */
public class TransactAnalytics {
    /**
     * Key looked up in the pay-with-account link's parameter values to find the voucher campaign
     * ids.
     */
    private static String PARAM_CAMPAIGN_ID = "campaignIds";
    /**
     * Sent as ERROR_CODE for every promo code that fails to apply, whatever the cause carried in
     * the message.
     */
    private static String promoCodeGenericErrorCode = "6000";
    private final AnalyticsContext analyticsContext;
    private final FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Both collaborators come from AnalyticsModule once, at construction, and all methods share
     * them.
     */
    public TransactAnalytics() {
        analyticsContext = AnalyticsModule.analytics();
        mFirebaseAnalytics = AnalyticsModule.firebaseAnalytics();
    }

    /**
     * A missing asset type is tracked as Unknown and a missing catalog section as Na;
     * OfferType.EST becomes "buy" and any other offer type "rent".
     */
    public void setTransactSummaryAnalytics(AssetDetailModel assetDetail, OfferModel offer) {
        analyticsContext
                .put(AnalyticDataKey.SECTION_0, "transact")
                .put(AnalyticDataKey.SECTION_1, "checkout")
                .put(AnalyticDataKey.TITLE, assetDetail.getSlug())
                .put(AnalyticDataKey.PRICE, offer.getPriceAsString())
                .put(AnalyticDataKey.PURCHASE_TYPE, offer.getType() == OfferType.EST ? "buy" : "rent")
                .addTitleType(assetDetail.getAssetType().or(AssetType.Unknown), assetDetail.getCatalogSection().or(CatalogSectionType.Na))
                .trackState();
    }

    /**
     * Tracks which link was tapped on the confirmation screen, as an action rather than a state.
     */
    public void setTransactConfirmationPlayMovie(AssetDetailModel assetDetail) {
        analyticsContext.put(AnalyticDataKey.LINK_AREA, "transact");

        // An absent asset type defaults to Programme here, so it takes the "play" branch.
        final AssetType currentAssetType = assetDetail.getAssetType().or(AssetType.Programme);
        // Boxsets link to a listing, not to playback, so no ACTION key is put: Entertainment
        // boxsets report "episodes", boxsets in any other or absent section report "movies".
        if (currentAssetType == AssetType.Boxset) {
            if (assetDetail.getCatalogSection().or(CatalogSectionType.Na) == CatalogSectionType.Entertainment)
                analyticsContext.put(AnalyticDataKey.LINK_NAME, "episodes");
            else
                analyticsContext.put(AnalyticDataKey.LINK_NAME, "movies");
            analyticsContext.trackAction();
        } else {
            analyticsContext.put(AnalyticDataKey.LINK_NAME, "play");
            analyticsContext.put(AnalyticDataKey.ACTION, "playlink");
            analyticsContext.trackAction();
        }
    }

    /**
     * Records the completed account link as a state, then confirms it to the user with a long
     * Toast.
     */
    public void setTransactConfirmationLinkYourAccount(Context context) {
        analyticsContext.put(AnalyticDataKey.SECTION_0, "link_account_complete").trackState();
        Toast.makeText(context, R.string.linkedAccountSuccess, Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike the success case, the failure is recorded through the error-message entry, and the
     * Toast text comes from that same entry.
     */
    public void setTransactConfirmationCancelLinkYourAccount(Context context) {
        AnalyticsForErrorMessage.LINKED_ACCOUNT_FAILED.setAnalyticsMessageForErrors();
        Toast.makeText(context, AnalyticsForErrorMessage.LINKED_ACCOUNT_FAILED.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Reports the confirmed purchase and its payment details, then records the end of the
     * transaction in Firebase as successful.
     */
    public void setTransactConfirmationSuccessPurchase(OfferModel offer, PaymentOption paymentOption, UserOptionsDto userOptions, AssetDetailModel assetDetail, String pricingCampaignId) {
        // With no preferred entitlement, preferredEntitlement is null and CAN_SEND_TO_STB is
        // tracked as "false".
        final Entitlement preferredEntitlement = UserOptionUtils.from(userOptions).getPreferredEntitlement().orNull();
        analyticsContext
                .put(AnalyticDataKey.SECTION_0, "transact")
                .put(AnalyticDataKey.SECTION_1, "confirmation")
                .put(AnalyticDataKey.PURCHASE_TYPE, offer.getType() == OfferType.EST ? "buy" : "rent")
                .put(AnalyticDataKey.LOGIN_STATUS, "logged in")
                .addTitleType(assetDetail.getAssetType().or(AssetType.Unknown),
                        assetDetail.getCatalogSection().or(CatalogSectionType.Na))
                .put(AnalyticDataKey.CAN_SEND_TO_STB, Boolean.toString(preferredEntitlement != null && preferredEntitlement.canSendToStb()))
                .put(AnalyticDataKey.PAYMENT_MODE, paymentOption.getPaymentMode().toString())
                .put(AnalyticDataKey.VOUCHER_ID, setCampaignsIDs(paymentOption))
                .put(AnalyticDataKey.PRICING_CAMPAIGN_ID, pricingCampaignId == null ? "" : pricingCampaignId)
                .trackState();

        //Send Firebase Purchase Analytics
        mFirebaseAnalytics.transactionEnded(assetDetail.getId(), assetDetail.getTitle(), offer.getType(), true);
    }

    /**
     * Exactly one error message is recorded per call, chosen by the first matching branch.
     */
    public void setTransactErrorAnalytics(VolleyError error, OfferModel offer) {
        // Volley's NoConnectionError is a subclass of NetworkError, so both report a
        // network-connection error.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            AnalyticsForErrorMessage.TRANSACT_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors();
        } else if (error instanceof TimeoutError) {
            AnalyticsForErrorMessage.TRANSACT_ERROR_API_RESPONSE_TIMEOUT.setAnalyticsMessageForErrors();
        } else if (error instanceof ParseError) {
            AnalyticsForErrorMessage.TRANSACT_ERROR_API_MALFORMED_RESPONSE_DATA.setAnalyticsMessageForErrors();
        } else if (error instanceof BadUrlError) {
            AnalyticsForErrorMessage.TRANSACT_ERROR_API_INVALID_ENDPOINT.setAnalyticsMessageForErrors();
        } else if (error.networkResponse != null && error instanceof ServerError) {
            switch (error.networkResponse.statusCode) {
                // 409 means the title is already owned: EST offers report "already purchased" and
                // any other offer type "already rented".
                case 409:
                    if (offer.getType() == OfferType.EST)
                        AnalyticsForErrorMessage.PDP_TOAST_ALREADY_PURCHASED.setAnalyticsMessageForErrors();
                    else
                        AnalyticsForErrorMessage.PDP_TOAST_ALREADY_RENTED.setAnalyticsMessageForErrors();
                    break;

                case 424:
                    AnalyticsForErrorMessage.PAYMENT_ERROR_DETAIL.setAnalyticsMessageForErrors();
                    break;

                // Any other server status, such as 500, is reported as a managed API error.
                default:
                    AnalyticsForErrorMessage.TRANSACT_ERROR_API_MANAGED_ERROR.setAnalyticsMessageForErrors();
            }
        } else {
            AnalyticsForErrorMessage.TRANSACT_ERROR_UNKNOWN.setAnalyticsMessageForErrors();
        }
    }

    /**
     * Returns the voucher campaign ids as one comma-separated string, or "" unless both a
     * transaction-PIN-check action exists and the pay-with-account link is present.
     */
    private String setCampaignsIDs(PaymentOption paymentOption) {
        String campaignId = "";
        final Optional<HypermediaLink> linkLocator = paymentOption.tryGetPayWithAccountAction();

        if ((paymentOption.tryGetTransactionPinCheckAction() != null) && linkLocator.isPresent()) {
            // List.toString gives a bracketed form; for a list of "A1" and "B2" this is "[A1,
            // B2]".
            campaignId = ((List) linkLocator.get().getParameters().getValues().get(PARAM_CAMPAIGN_ID)).toString();
            // Strips the brackets, so "[A1, B2]" becomes "A1, B2".
            campaignId = campaignId.replaceAll("[\\[\\]]", "");
        }
        return campaignId;
    }

    /**
     * isCartOpen selects the CART value: "scOpen" when true, "scClose" when false.
     */
    public void sendAddOfferCodeClickedAnalytics(String prodIDs, boolean isCartOpen) {
        analyticsContext.newContext()
                .put(AnalyticDataKey.LINK_NAME, "add_offer_code")
                .put(AnalyticDataKey.ACTION, "Add Offer Code")
                .put(AnalyticDataKey.PRODUCTS, prodIDs)
                .put(AnalyticDataKey.CART, isCartOpen ? "scOpen" : "scClose").trackAction();
    }

    public void sendPromoCodeApplyButtonClickedAnalytics(String prodIDs) {
        analyticsContext.newContext()
                .put(AnalyticDataKey.LINK_NAME, "apply")
                .put(AnalyticDataKey.ACTION, "Apply")
                .put(AnalyticDataKey.PRODUCTS, prodIDs).trackAction();
    }

    /**
     * Unlike the other product methods, this one prefixes the ids with ";", so "123" is sent as
     * ";123"; a null campaign id is sent as "".
     */
    public void sendPromoCodeAddedSuccessfulAnalytics(String prodIDs, String pricingCampaignId) {
        analyticsContext.newContext()
                .put(AnalyticDataKey.LINK_NAME, "promo_code_added_success")
                .put(AnalyticDataKey.PRODUCTS, ";" + prodIDs)
                .put(AnalyticDataKey.PRICING_CAMPAIGN_ID, pricingCampaignId == null ? "" : pricingCampaignId)
                .trackState();
    }

    public void sendRemovePromoCodeClicked() {
        analyticsContext.newContext()
                .put(AnalyticDataKey.LINK_NAME, "remove_offer_code")
                .put(AnalyticDataKey.ACTION, "Remove Offer Code").trackAction();
    }

    /**
     * Pairs the fixed generic code with the caller's message and tracks a state, not an action.
     */
    public void sendPromoCodeNotAppliedDueErrorAnalytics(String errorMessage) {
        analyticsContext.newContext()
                .put(AnalyticDataKey.ERROR_CODE, promoCodeGenericErrorCode)
                .put(AnalyticDataKey.ERROR_CODE_MESSAGE, errorMessage)
                .put(AnalyticDataKey.LOGIN_STATUS, "logged in").trackState();
    }

    /**
     * promoType is tracked as the link name, and the caller's own error code is tracked rather
     * than the generic one.
     */
    public void sendPromoCodePopUpMessageDisplayedAnalytics(String errorCode, String errorMessage, String promoType) {
        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_0, "transact")
                .put(AnalyticDataKey.SECTION_1, "checkout")
                .put(AnalyticDataKey.LINK_NAME, promoType)
                .put(AnalyticDataKey.ERROR_CODE, errorCode)
                .put(AnalyticDataKey.ERROR_CODE_MESSAGE, errorMessage)
                .put(AnalyticDataKey.LOGIN_STATUS, "logged in").trackAction();
    }
}
