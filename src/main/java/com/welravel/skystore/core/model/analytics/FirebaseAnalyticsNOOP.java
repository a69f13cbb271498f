/*
 * Stands in for the live analytics class by writing each tracking call to the app log instead of
 * sending it to Firebase. Every method formats its method name and arguments into one info line
 * under a single tag. Asset ids are resolved with the same box set rule as the live class, so the
 * logged ids match the ids that would have been sent. No state is kept besides the tag.
 */
package com.welravel.skystore.core.model.analytics;

import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.Log;

/**
 * Implements the same interface as the live class, so either one can be handed to callers without
 * other changes.
 */
public class FirebaseAnalyticsNOOP implements FirebaseAnalytics {

    /**
     * getName gives the fully qualified class name, so the tag includes the package.
     */
    private static String TAG = FirebaseAnalyticsNOOP.class.getName();

    @Override
    public void transactionEnded(String id, String title, OfferType offerType, Boolean success) {
        // String.format turns each %s argument into text, so a null title or success prints as
        // "null" and does not throw.
        Log.i(TAG, String.format("transactionEnded(id:%s)(title:%s)(offerType:%s)(success:%s)", id, title, offerType, success));
    }

    @Override
    public void userSignUp() {
        // Format with no arguments just returns the literal text.
        Log.i(TAG, String.format("userSignUp()"));
    }

    @Override
    public void userSignIn() {
        Log.i(TAG, String.format("userSignIn()"));
    }

    @Override
    public void userSignOut(boolean isUser) {
        Log.i(TAG, String.format("playbackAlert(isUser:%s)", String.valueOf(isUser)));
    }

    @Override
    public void consumeStreamingAttempt(AssetPlayable asset) {
        // The id goes through getAssetId, so a box set id is logged in place of the asset id when
        // one is present.
        Log.i(TAG, String.format("consumeStreamingAttempt(assetID:%s)", getAssetId(asset)));
    }

    @Override
    public void consumeStreamingError(String assetId, String error, String message) {
        Log.i(TAG, String.format("consumeStreamingError(assetID:%s)(errorType:%s)(messageBody:%s)", assetId, error, message));
    }

    @Override
    public void consumeDownloadsAttempt(AssetPlayable asset) {
        Log.i(TAG, String.format("consumeDownloadsAttempt(assetID:%s)", getAssetId(asset)));
    }

    @Override
    public void consumeDownloadsError(String assetId, String error, String message) {
        Log.i(TAG, String.format("consumeDownloadsError(assetID:%s)(errorType:%s)(messageBody:%s)", assetId, error, message));
    }

    @Override
    public void consumeCastAttempt(AssetPlayable asset) {
        Log.i(TAG, String.format("consumeCastAttempt(assetID:%s)", getAssetId(asset)));
    }

    @Override
    public void consumeCastError(String assetId, String error, String message) {
        Log.i(TAG, String.format("consumeCastError(assetID:%s)(errorType:%s)(messageBody:%s)", assetId, error, message));
    }

    @Override
    public void consumeTrailerAttempt(AssetPlayable asset) {
        Log.i(TAG, String.format("consumeTrailerAttempt(assetID:%s)", getAssetId(asset)));
    }

    @Override
    public void consumeTrailerError(String error, String message, AssetDetailModel asset) {
        // The id comes from the detail model's getId, matching the live class; a null asset throws
        // a NullPointerException.
        Log.i(TAG, String.format("consumeTrailerError(assetID:%s)(errorType:%s)(messageBody:%s)", asset.getId(), error, message));
    }

    @Override
    public void playbackStreamingAttempt(AssetPlayable asset) {
        Log.i(TAG, String.format("playbackStreamingAttempt(assetID:%s)", getAssetId(asset)));
    }

    @Override
    public void playbackStreamingError(AssetPlayable asset, String error, String message) {
        // Playback errors resolve the id from the asset, while consume errors log the id string
        // passed in.
        Log.i(TAG, String.format("playbackStreamingError(assetID:%s)(errorType:%s)(messageBody:%s)", getAssetId(asset), error, message));
    }

    @Override
    public void playbackDownloadsAttempt(AssetPlayable asset) {
        Log.i(TAG, String.format("playbackDownloadsAttempt(assetID:%s)", getAssetId(asset)));
    }

    @Override
    public void playbackDownloadsError(AssetPlayable asset, String error, String message) {
        Log.i(TAG, String.format("playbackDownloadsError(assetID:%s)(errorType:%s)(messageBody:%s)", getAssetId(asset), error, message));
    }

    @Override
    public void playbackTrailerAttempt(AssetPlayable asset) {
        Log.i(TAG, String.format("playbackTrailerAttempt(assetID:%s)", getAssetId(asset)));
    }

    @Override
    public void playbackTrailerError(AssetPlayable asset, String error, String message) {
        Log.i(TAG, String.format("playbackTrailerError(assetID:%s)(errorType:%s)(messageBody:%s)", getAssetId(asset), error, message));
    }

    @Override
    public void playbackCastAttempt(AssetPlayable asset) {
        Log.i(TAG, String.format("playbackCastAttempt(assetID:%s)", getAssetId(asset)));
    }

    @Override
    public void playbackCastError(String error, String message) {
        // Cast errors have no asset, so only the error type and message are logged.
        Log.i(TAG, String.format("playbackCastError(errorType:%s)(messageBody:%s)", error, message));
    }

    @Override
    public void playbackCastTrailerAttempt(AssetPlayable asset) {
        Log.i(TAG, String.format("playbackCastTrailerAttempt(assetID:%s)", getAssetId(asset)));
    }

    @Override
    public void playbackCastTrailerError(String error, String message) {
        Log.i(TAG, String.format("playbackCastTrailerError(errorType:%s)(messageBody:%s)", error, message));
    }

    @Override
    public String getAssetId(AssetPlayable format) {
        // Same selection as the live class: a non-empty box set id wins over the asset id, and a
        // null format throws a NullPointerException.
        return Strings.isNullOrEmpty(format.getBoxsetAssetId()) ? format.getAssetId() : format.getBoxsetAssetId();
    }
}
