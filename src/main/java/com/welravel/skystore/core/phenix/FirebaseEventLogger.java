/*
 * Reports playback and consumption events for trailers, downloads, streaming and cast to Firebase.
 * Attempt methods only forward an analytics event. Error methods first pass an
 * IllegalStateException to logNonFatal and then send the matching analytics event. logNonFatal
 * writes to the local log in debug builds and records to Crashlytics in all other builds. Every
 * method is static and gets its analytics object from AnalyticsModule on each call.
 */
package com.welravel.skystore.core.phenix;

import com.welravel.skystore.core.model.analytics.FirebaseAnalytics;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.support.util.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseEventLogger {
    /**
     * Log tag used by logNonFatal for debug-build output.
     */
    public static String TAG = "FirebaseEventLogger";

        public static void webOAuthFabric(){
        }

        /**
         * Every error method below goes through here. The Throwable is never thrown, only logged
         * or recorded.
         */
        public static void logNonFatal(Throwable t) {
            // Debug builds only log locally; other builds report to Crashlytics
            if(EnvironmentHelper.isDebug()) {
                Log.e(TAG, "logNonFatal", t);
            } else {
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        }
        /**
         * Attempt methods like this one only forward the playable to analytics and raise no
         * non-fatal report.
         */
        public static void setConsumeTrailerAttempt(AssetPlayable playable) {
            AnalyticsModule.firebaseAnalytics().consumeTrailerAttempt(playable);
        }

        /**
         * The exception text carries the asset id and error code but not the error message; the
         * message goes only to analytics.
         */
        public static void setConsumeTrailerErrorFirebase(AssetDetailModel detailModel, String errorCode, String errorMessage) {
            // For example, asset id "A1" with code "E42" gives "Consume trailer failed. AssetId:A1
            // | Error:E42". detailModel is dereferenced here, before the analytics call.
            logNonFatal(new IllegalStateException(String.format("Consume trailer failed. AssetId:%s | Error:%s", detailModel.getId(), errorCode)));
            AnalyticsModule.firebaseAnalytics().consumeTrailerError( errorCode, errorMessage, detailModel);
        }

        /**
         * The download, streaming and cast consume-error methods follow the same two steps: a
         * Crashlytics or log entry keyed by the plain asset id string, then the analytics event.
         */
        public static void setConsumeDownloadErrorFirebase(String assetId, String errorCode, String errorMessage) {
            logNonFatal(new IllegalStateException(String.format("Consume download failed. AssetId:%s | Error:%s", assetId, errorCode)));
            AnalyticsModule.firebaseAnalytics().consumeDownloadsError(assetId, errorCode, errorMessage);
        }

        public static void setConsumeStreamingErrorFirebase(String assetId, String errorCode, String errorMessage) {
            logNonFatal(new IllegalStateException(String.format("Consume streaming failed. AssetId:%s | Error:%s", assetId, errorCode)));
            AnalyticsModule.firebaseAnalytics().consumeStreamingError(assetId, errorCode, errorMessage);
        }

        public static void setConsumeCastErrorFirebase(String assetId, String errorCode, String errorMessage) {
            logNonFatal(new IllegalStateException(String.format("Consume cast failed. AssetId:%s | Error:%s", assetId, errorCode)));
            AnalyticsModule.firebaseAnalytics().consumeCastError(assetId, errorCode, errorMessage);
        }

        public static void setConsumeDownloadAttemptFirebase(AssetPlayable playable) {
            AnalyticsModule.firebaseAnalytics().consumeDownloadsAttempt(playable);
        }

        public static void setConsumeStreamAttemptFirebase(AssetPlayable playable) {
            AnalyticsModule.firebaseAnalytics().consumeStreamingAttempt(playable);
        }

        public static void setConsumeCastAttemptFirebase(AssetPlayable playable) {
            AnalyticsModule.firebaseAnalytics().consumeCastAttempt(playable);
        }





        /**
         * Playback errors get a playable rather than an id, so the asset id in the message is
         * worked out by the analytics object's getAssetId.
         */
        public static void setPlaybackStreamingErrorFirebase(AssetPlayable playable, String errorCode, String errorMessage) {
            logNonFatal(new IllegalStateException(String.format("Playback Streaming failed. AssetId:%s | Error:%s",  AnalyticsModule.firebaseAnalytics().getAssetId(playable), errorCode)));
            AnalyticsModule.firebaseAnalytics().playbackStreamingError(playable, errorCode, errorMessage);
        }

        public static void setPlaybackDownloadsErrorFirebase(AssetPlayable playable, String errorCode, String errorMessage) {
            logNonFatal(new IllegalStateException(String.format("Playback Downloads failed. AssetId:%s | Error:%s",  AnalyticsModule.firebaseAnalytics().getAssetId(playable), errorCode)));
            AnalyticsModule.firebaseAnalytics().playbackDownloadsError(playable, errorCode, errorMessage);
        }

    /**
     * Same steps as the other playback errors, but the analytics object is fetched once and used
     * for both the asset id lookup and the event.
     */
    public static void setPlaybackTrailerErrorFirebase(AssetPlayable playable, String errorCode, String errorMessage) {
        FirebaseAnalytics firebaseAnalytics = AnalyticsModule.firebaseAnalytics();
        logNonFatal(new IllegalStateException(String.format("Playback Trailer failed. AssetId:%s | Error:%s", firebaseAnalytics.getAssetId(playable), errorCode)));
        firebaseAnalytics.playbackTrailerError(playable, errorCode, errorMessage);
    }
}
