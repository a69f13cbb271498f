/*
 * Sends the app's purchase, sign-in and playback tracking events to Firebase Analytics. Each
 * public method builds a new Bundle of string parameters and passes it to one logEvent call on the
 * shared Firebase instance. The event names and parameter keys are fixed strings held in this
 * class. Asset-based events take their content id from getAssetId, which prefers a box set id.
 * Purchase-related events turn an offer type or purchase status into one of three text labels.
 */
package com.welravel.skystore.core.model.analytics;

import android.content.Context;
import android.os.Bundle;

import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.support.arrow.strings.Strings;

/**
 * Live implementation of the analytics interface; the NOOP class implements the same interface and
 * only writes local log lines.
 */
public class FirebaseAnalyticsLive implements FirebaseAnalytics {

    public static String TAG = FirebaseEventLogger.class.getSimpleName();

    /**
     * Set once in the constructor and used by every logging method; the class keeps no other
     * per-instance state.
     */
    private final com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Labels sent as the purchase or item type value; both getPurchaseLabel overloads return one
     * of these.
     */
    private static String OFFER_NOT_PURCHASED = "NotPurchased";
    private static String OFFER_PURCHASE = "Purchase";
    private static String OFFER_RENTED = "Rental";

    /**
     * Sign-out is logged under its own event name, with the user-initiated flag stored under the
     * second key.
     */
    private static String AUTH_SIGNOUT = "Sign_Out";
    private static String AUTH_SIGNOUT_ISUSER = "UserInitiated";

    /**
     * Names of the events sent to Firebase. Each activity (consume or playback of streaming,
     * downloads, trailer, cast and cast trailer) has an attempt event and an error event.
     */
    private static String ConsumeStreamingAttempt = "Consume_Streaming_Attempt";
    private static String ConsumeStreamingError = "Consume_Streaming_Error";

    private static String ConsumeDownloadsAttempt = "Consume_Downloads_Attempt";
    private static String ConsumeDownloadsError = "Consume_Downloads_Error";

    private static String ConsumeTrailerAttempt = "Consume_Trailer_Attempt";
    private static String ConsumeTrailerError = "Consume_Trailer_Error";

    private static String ConsumeCastAttempt = "Consume_Cast_Attempt";
    private static String ConsumeCastError = "Consume_Cast_Error";

    private static String PlaybackStreamingAttempt = "Playback_Streaming_Attempt";
    private static String PlaybackStreamingError = "Playback_Streaming_Error";

    private static String PlaybackDownloadsAttempt = "Playback_Downloads_Attempt";
    private static String PlaybackDownloadsError= "Playback_Downloads_Error";

    private static String PlaybackTrailerAttempt = "Playback_Trailer_Attempt";
    private static String PlaybackTrailerError = "Playback_Trailer_Error";

    private static String PlaybackCastAttempt = "Playback_Cast_Attempt";
    private static String PlaybackCastError = "Playback_Cast_Error";

    private static String PlaybackCastTrailerAttempt = "Playback_Cast_Trailer_Attempt";
    private static String PlaybackCastTrailerError = "Playback_Cast_Trailer_Error";

    /**
     * Parameter keys shared by the consume and playback events, so the same key carries the same
     * meaning across them.
     */
    private static final String PARAM_PURCHASE_TYPE = "PurchaseType";
    private static final String PARAM_CONTENT_ID = "ContentID";
    private static final String PARAM_MESSAGE_DISPLAY = "MessageDisplay";
    private static final String PARAM_ERROR_TYPE = "ErrorType";
    private static final String PARAM_ITEM_TYPE = "itemType";


    /**
     * getInstance returns the app-wide Firebase Analytics object for this context, so creating
     * several of these classes shares one underlying instance.
     */
    public FirebaseAnalyticsLive(Context context) {
        this.mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void transactionEnded(String itemId, String itemName, OfferType offerType, Boolean success) {
        // The offer type goes through getPurchaseLabel, so EST is sent as "Purchase" and every
        // other type as "Rental". A null offerType throws a NullPointerException at the switch
        // before anything is logged.
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_ITEM_TYPE, getPurchaseLabel(offerType));
        // These two keys are literal strings here and not constants, unlike the other parameters.
        trackingInfo.putString("item_name", itemName);
        trackingInfo.putString("item_id", itemId);
        // success is a boxed Boolean, so a null goes out as the text "null". Otherwise it goes out
        // as the text "true" or "false".
        trackingInfo.putString("success", String.valueOf(success));
        mFirebaseAnalytics.logEvent("ecommerce_purchase", trackingInfo);
    }

    @Override
    public void userSignUp() {
        Bundle trackingInfo = new Bundle();
        // Sign-up reports success as the fixed text "true"; no failure is ever sent from here.
        trackingInfo.putString("success", Boolean.toString(true));
        mFirebaseAnalytics.logEvent("sign_up", trackingInfo);
    }

    @Override
    public void userSignIn() {
        Bundle trackingInfo = new Bundle();
        // Sign-in does the same as sign-up, under the "login" event name.
        trackingInfo.putString("success", Boolean.toString(true));
        mFirebaseAnalytics.logEvent("login", trackingInfo);
    }

    @Override
    public void userSignOut(boolean isUser) {
        Bundle trackingInfo = new Bundle();
        // The boolean is sent as the text "true" or "false" under the UserInitiated key.
        trackingInfo.putString(AUTH_SIGNOUT_ISUSER, Boolean.toString(isUser));
        mFirebaseAnalytics.logEvent(AUTH_SIGNOUT, trackingInfo);
    }

    @Override
    public void consumeStreamingAttempt(AssetPlayable asset) {
        Bundle trackingInfo = new Bundle();
        // The content id comes from getAssetId, so a box set episode is reported under the box set
        // id.
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(asset));
        mFirebaseAnalytics.logEvent(ConsumeStreamingAttempt, trackingInfo);
    }

    @Override
    public void consumeStreamingError(String assetId, String error, String message) {
        Bundle trackingInfo = new Bundle();
        // Error events take the id as a string from the caller, so no box set substitution happens
        // here.
        trackingInfo.putString(PARAM_CONTENT_ID, assetId);
        trackingInfo.putString(PARAM_ERROR_TYPE, error);
        trackingInfo.putString(PARAM_MESSAGE_DISPLAY, message);
        mFirebaseAnalytics.logEvent(ConsumeStreamingError, trackingInfo);
    }

    @Override
    public void consumeDownloadsAttempt(AssetPlayable asset) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(asset));
        mFirebaseAnalytics.logEvent(ConsumeDownloadsAttempt, trackingInfo);
    }

    @Override
    public void consumeDownloadsError(String assetId, String error, String message) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, assetId);
        trackingInfo.putString(PARAM_ERROR_TYPE, error);
        trackingInfo.putString(PARAM_MESSAGE_DISPLAY, message);
        mFirebaseAnalytics.logEvent(ConsumeDownloadsError, trackingInfo);
    }

    @Override
    public void consumeCastAttempt(AssetPlayable asset) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(asset));
        mFirebaseAnalytics.logEvent(ConsumeCastAttempt, trackingInfo);
    }

    @Override
    public void consumeCastError(String assetId, String error, String message) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, assetId);
        trackingInfo.putString(PARAM_ERROR_TYPE, error);
        trackingInfo.putString(PARAM_MESSAGE_DISPLAY, message);
        mFirebaseAnalytics.logEvent(ConsumeCastError, trackingInfo);
    }

    @Override
    public void consumeTrailerAttempt(AssetPlayable asset) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(asset));
        // Trailer attempts also carry a purchase type label built from the asset's purchase
        // status. A null status throws a NullPointerException at the switch in getPurchaseLabel.
        trackingInfo.putString(PARAM_PURCHASE_TYPE, getPurchaseLabel(asset.getPurchaseStatus()));
        mFirebaseAnalytics.logEvent(ConsumeTrailerAttempt, trackingInfo);
    }

    @Override
    public void consumeTrailerError(String error, String message, AssetDetailModel asset) {
        Bundle trackingInfo = new Bundle();
        // The id comes straight from the detail model's getId and not from getAssetId, so no box
        // set rule applies to this event.
        trackingInfo.putString(PARAM_CONTENT_ID,asset.getId());
        trackingInfo.putString(PARAM_ERROR_TYPE, error);
        trackingInfo.putString(PARAM_MESSAGE_DISPLAY, message);
        mFirebaseAnalytics.logEvent(ConsumeTrailerError, trackingInfo);
    }

    @Override
    public void playbackStreamingAttempt(AssetPlayable asset) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(asset));
        mFirebaseAnalytics.logEvent(PlaybackStreamingAttempt, trackingInfo);
    }

    @Override
    public void playbackStreamingError(AssetPlayable asset, String error, String message) {
        Bundle trackingInfo = new Bundle();
        // Playback error events take the asset itself and resolve its id through getAssetId,
        // unlike the consume error events.
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(asset));
        trackingInfo.putString(PARAM_ERROR_TYPE, error);
        trackingInfo.putString(PARAM_MESSAGE_DISPLAY, message);
        mFirebaseAnalytics.logEvent(PlaybackStreamingError, trackingInfo);
    }

    @Override
    public void playbackDownloadsAttempt(AssetPlayable asset) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(asset));
        mFirebaseAnalytics.logEvent(PlaybackDownloadsAttempt, trackingInfo);
    }

    @Override
    public void playbackDownloadsError(AssetPlayable asset, String error, String message) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(asset));
        trackingInfo.putString(PARAM_ERROR_TYPE, error);
        trackingInfo.putString(PARAM_MESSAGE_DISPLAY, message);
        mFirebaseAnalytics.logEvent(PlaybackDownloadsError, trackingInfo);
    }

    @Override
    public void playbackTrailerAttempt(AssetPlayable asset) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(asset));
        mFirebaseAnalytics.logEvent(PlaybackTrailerAttempt, trackingInfo);
    }

    @Override
    public void playbackTrailerError(AssetPlayable playable, String error, String message) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(playable));
        trackingInfo.putString(PARAM_ERROR_TYPE, error);
        trackingInfo.putString(PARAM_MESSAGE_DISPLAY, message);
        mFirebaseAnalytics.logEvent(PlaybackTrailerError, trackingInfo);
    }

    @Override
    public void playbackCastAttempt(AssetPlayable asset) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(asset));
        mFirebaseAnalytics.logEvent(PlaybackCastAttempt, trackingInfo);
    }

    @Override
    public void playbackCastError(String error, String message) {
        Bundle trackingInfo = new Bundle();
        // Cast playback errors carry no content id, only the error type and the displayed message.
        trackingInfo.putString(PARAM_ERROR_TYPE, error);
        trackingInfo.putString(PARAM_MESSAGE_DISPLAY, message);
        mFirebaseAnalytics.logEvent(PlaybackCastError, trackingInfo);
    }

    @Override
    public void playbackCastTrailerAttempt(AssetPlayable asset) {
        Bundle trackingInfo = new Bundle();
        trackingInfo.putString(PARAM_CONTENT_ID, getAssetId(asset));
        mFirebaseAnalytics.logEvent(PlaybackCastTrailerAttempt, trackingInfo);
    }

    @Override
    public void playbackCastTrailerError(String error, String message) {
        Bundle trackingInfo = new Bundle();
        // Cast trailer errors likewise send only the error type and message.
        trackingInfo.putString(PARAM_ERROR_TYPE, error);
        trackingInfo.putString(PARAM_MESSAGE_DISPLAY, message);
        mFirebaseAnalytics.logEvent(PlaybackCastTrailerError, trackingInfo);
    }



    /**
     * Maps a purchase status to a label: Rented gives "Rental", Purchased gives "Purchase", and
     * both NotPurchased and PurchasedRented give "NotPurchased".
     */
    private String getPurchaseLabel(PurchaseStatus status) {
        switch (status) {
            case Rented:
                return OFFER_RENTED;
            case Purchased:
                return OFFER_PURCHASE;
            case NotPurchased:
            case PurchasedRented:
                return OFFER_NOT_PURCHASED;
        }

        // Reached only when the status matches none of the listed cases.
        return "";
    }

    /**
     * Only EST is reported as a purchase; any other offer type falls out of the switch and is
     * reported as a rental.
     */
    private String getPurchaseLabel(OfferType offerType) {
        switch (offerType) {
            case EST:
                return OFFER_PURCHASE;
        }
        return OFFER_RENTED;
    }

    // Box sets are reported under their box set id when one is present.
    @Override
    public String getAssetId(AssetPlayable format) {
        // For example, box set id "B1" with asset id "A7" gives "B1", and an empty or null box set
        // id gives "A7". A null format throws a NullPointerException.
        return Strings.isNullOrEmpty(format.getBoxsetAssetId()) ? format.getAssetId() : format.getBoxsetAssetId();
    }
}
