/*
 * Declares the Firebase events the app reports for sign-in, sign-up and sign-out, playback and
 * transactions. Streaming, downloads, cast and trailers each have attempt and error methods, split
 * into consume and playback variants. Attempt methods take an AssetPlayable. Error methods take
 * either that object or an asset id or xid, plus an error code, and most of them also take a
 * message. getAssetId returns a String id for an AssetPlayable.
 */
package com.welravel.skystore.core.model.analytics;

import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferType;

/**
 * Firebase analytics events for sign-in, sign-out, sign-up, streaming,
 * downloads, casting, trailers and transactions.
 */
public interface FirebaseAnalytics {

    void userSignIn();

    void userSignUp();

    /**
     * The only input is the switchedUsers flag, which tells a sign-out during a user switch apart
     * from a plain one.
     */
    void userSignOut(boolean switchedUsers);

    void consumeStreamingAttempt(AssetPlayable assetPlayable);

    /**
     * Consume errors take a primary asset id rather than the AssetPlayable that the matching
     * attempt method receives.
     */
    void consumeStreamingError(final String primaryAssetId,
                               final String errorCode,
                               final String errorMessage);

    void consumeDownloadsAttempt(final AssetPlayable assetPlayable);

    void consumeDownloadsError(final String primaryAssetId,
                               final String errorCode,
                               final String errorMessage);

    /**
     * isSuccessful is a boxed Boolean, so a caller can pass null as well as true or false, and
     * implementations must handle all three.
     */
    void transactionEnded(final String assetId, final String xid,
                          final OfferType offerType,
                          final Boolean isSuccessful);

    void playbackStreamingAttempt(final AssetPlayable assetPlayable);

    void playbackStreamingError(final AssetPlayable assetPlayable,
                                final String errorCode,
                                final String errorMessage);

    void playbackDownloadsAttempt(final AssetPlayable assetPlayable);

    void playbackDownloadsError(final AssetPlayable assetPlayable,
                                final String errorCode,
                                final String errorMessage);

    void playbackCastAttempt(final AssetPlayable assetPlayable);

    /**
     * Takes only the xid and error code, with no message, as playbackCastTrailerError does.
     */
    void playbackCastError(final String xid,
                           final String errorCode);

    void consumeCastAttempt(final AssetPlayable assetPlayable);

    void consumeCastError(final String xid,
                          final String errorCode,
                          final String errorMessage);

    void playbackTrailerAttempt(final AssetPlayable assetPlayable);

    void playbackTrailerError(final AssetPlayable assetPlayable,
                              final String errorCode,
                              final String errorMessage);

    void playbackCastTrailerAttempt(final AssetPlayable assetPlayable);

    void playbackCastTrailerError(final String xid,
                                  final String errorCode);

    void consumeTrailerAttempt(final AssetPlayable assetPlayable);

    /**
     * Takes an AssetDetailModel in place of the error message the other consume error methods
     * receive.
     */
    void consumeTrailerError(final String xid,
                             final String errorCode,
                             final AssetDetailModel assetDetailModel);

    String getAssetId(AssetPlayable assetPlayable);
}
