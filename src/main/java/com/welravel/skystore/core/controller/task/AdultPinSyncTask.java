/*
 * Synchronises the offline adult PIN state with the server. run() posts the locally recorded
 * offline attempt count, last attempt date and hash key. storeParentalPinData then writes the
 * returned hash, enabled flag, rate limit and attempt and block settings into preferences, after
 * which ratings are downloaded too. A static AtomicBoolean stops overlapping runs. When the device
 * is offline, or the post fails for lack of connection or is interrupted, a retry is scheduled
 * through NetworkChangedUtil for when the network returns.
 */
package com.welravel.skystore.core.controller.task;

import android.content.res.Resources;

import com.android.volley.NoConnectionError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.request.sync.SyncPostRequester;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.RatingsModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.module.util.time.NetworkChangedUtil;
import com.welravel.skystore.models.user.pin.AdultPinContent;
import com.welravel.skystore.models.user.pin.AdultPinDto;
import com.welravel.skystore.models.user.pin.AdultPinSyncBody;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.ThreadUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdultPinSyncTask implements Runnable {
    public final static String TAG = AdultPinSyncTask.class.getName();

    private final Resources resources;
    private final SkyUrlProvider skyUrlProvider;
    private final SkyPreferences skyPreferences;
    private final SyncPostRequester<AdultPinSyncBody, AdultPinDto> parentalPinRequester;
    private final ConnectivityChecker connectivityChecker;
    /**
     * Static, so retries from every instance are scheduled through one shared NetworkChangedUtil.
     */
    private static NetworkChangedUtil networkChangedUtil = NetworkChangedUtil.networkChangedUtil();

    /**
     * Static guard shared by all instances. A run that starts while another is active returns at
     * once, without syncing or scheduling a retry.
     */
    private static AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * Each collaborator is taken from its module's static accessor when the task is constructed.
     */
    public AdultPinSyncTask() {
        this.resources = MainAppModule.resources();
        this.skyUrlProvider = SkyUrlProviderModule.skyUrlProvider();
        this.skyPreferences = SkyPreferencesModule.skyPreferences();
        this.parentalPinRequester = SyncRequesterModule.parentalPinRequester();
        this.connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();

    }

    /**
     * Static, so PIN content can be stored without a task instance. It writes through
     * SkyPreferencesModule directly rather than through an instance field.
     */
    public static void storeParentalPinData(AdultPinContent pinContent) {
        SkyPreferencesModule.skyPreferences().addOrUpdateString("offLinePinHash", pinContent.getHash());
        // The enabled flag is written only when non-null, so a missing flag keeps the previously
        // stored value.
        if(pinContent.getEnabled() != null) {
            SkyPreferencesModule.skyPreferences().addOrUpdateBoolean("offlinePinEnabled", pinContent.getEnabled());
        }
        // The rate limit is always overwritten; when it is absent, orNull stores null.
        SkyPreferencesModule.skyPreferences().addOrUpdateString("verificationRateLimit", pinContent.getVerificationRateLimit().orNull());

        //reset offline attempts
        SkyPreferencesModule.skyPreferences().addOrUpdateInt("offlineAttempts", 0);
        // Together with the zeroed count, this clears the local attempt history that run() would
        // otherwise send in its next sync body.
        SkyPreferencesModule.skyPreferences().addOrUpdateString("lastAttemptDateAdultPin", null);

        // Each of the four optional counters and block fields below is written only when present,
        // so an absent one keeps its earlier stored value.
        if(pinContent.getAvailableAttempts().isPresent()) {
            SkyPreferencesModule.skyPreferences().addOrUpdateInt("availableAttempts", pinContent.getAvailableAttempts().get());
        }

        if(pinContent.getTotalAttempts().isPresent()) {
            SkyPreferencesModule.skyPreferences().addOrUpdateInt("totalAttemptsAdultPin", pinContent.getTotalAttempts().get());
        }

        if(pinContent.getBlockDurationInSeconds().isPresent()) {
            SkyPreferencesModule.skyPreferences().addOrUpdateInt("blockDurationInSeconds", pinContent.getBlockDurationInSeconds().get());
        }

        if(pinContent.getBlockedUntil().isPresent()) {
            SkyPreferencesModule.skyPreferences().addOrUpdateString("blockedUntil", pinContent.getBlockedUntil().get());
        }
    }

    @Override public void run() {
        if(isRunning.compareAndSet(false, true)) {
            try {
                // success starts as the connectivity result and is cleared later by a
                // no-connection or interrupt failure. It decides whether a retry is scheduled
                // below.
                boolean success = connectivityChecker.isConnected();
                Log.i(TAG, String.format("AdultPinSyncTask:(connected:%s) start", success));

                if(success) {
                    // The hash key falls back to the offline_parental_pin_key string resource when
                    // no offlineHashKey preference is stored.
                    AdultPinSyncBody postBody = new AdultPinSyncBody(
                            skyPreferences.getInt("offlineAttempts", 0),
                            skyPreferences.getString("lastAttemptDateAdultPin", null),
                            skyPreferences.getString("offlineHashKey",
                                    resources.getString(R.string.offline_parental_pin_key))
                    );

                    try {
                        // Failures of this post surface as ExecutionException or
                        // InterruptedException, handled below.
                        AdultPinDto content = parentalPinRequester.post(postBody, skyUrlProvider.adultPin(), false);
                        storeParentalPinData(content.getContent());

                        //sync ratings as well
                        RatingsModule.ratingChecker().downloadRatings();
                        Log.i(TAG, "AdultPinSyncTask: end");
                    }
                    catch(ExecutionException ee) {
                        // Only a NoConnectionError cause clears success and leads to a retry. Any
                        // other execution failure is just logged and waits for the next run.
                        if(!(ee.getCause() instanceof NoConnectionError)) {
                            Log.e(TAG, "AdultPinSyncTask: Could not finish syncing offline pin hash");
                        }
                        else {
                            Log.e(TAG, "AdultPinSyncTask: Not connected");
                            success = false;
                        }
                    }
                    catch (InterruptedException ie) {
                        Log.e(TAG, "AdultPinSyncTask: Could not finish syncing offline pin hash");
                        // An interrupted post also counts as unsuccessful, so it is retried once
                        // connectivity returns.
                        success = false;
                    }
                }

                // Reached both when the device was offline at the start and when the post failed
                // as above.
                if(!success) {
                    // Sync couldn't reach the network, retry when network is back
                    networkChangedUtil.scheduleRetryOnConnected(TAG, new NetworkChangedUtil.RetryCallback() {
                        @Override
                        public void onRetry() {
                            // The retry hands the task class to ThreadUtils.parallelExecute
                            // instead of calling run() on this instance.
                            ThreadUtils.parallelExecute(AdultPinSyncTask.class);
                        }
                    });
                }

            } catch (Exception e) {
                // Any other exception, such as one from storing the PIN data or downloading
                // ratings, ends the run here without scheduling a retry.
                e.printStackTrace();
            } finally {
                // Cleared in finally so an exception cannot leave the guard set and block every
                // later run.
                isRunning.set(false);
            }
        }
    }
}
