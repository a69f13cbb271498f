/*
 * Keeps one process-wide singleton that connects the app to the Google Cast framework. init checks
 * Google Play services and, only on success, takes the shared CastContext and attaches a
 * cast-state listener and a session listener. Each activity then calls getCastContext, which
 * records it as the current activity, picks the analytics section and shows an error dialog when
 * Play services are unavailable. Session callbacks refresh the current activity's options menu,
 * attach the receiver message callback and request a device id, which is stored in preferences and
 * read back by isConnected. Until init succeeds, mCastContext is absent, isEnabled returns false
 * and isConnected returns absent.
 */
package com.welravel.skystore.core;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.controller.ChromeCast.ChromeCastAnalytics;
import com.welravel.skystore.core.controller.ChromeCast.ChromeCastMessageReceiverCallback;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsSingletaskActivity;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.phenix.cast.ExpandedControlsActivity;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.support.arrow.functions.Consumer;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

public class MainChromeCastApp {
    public static final String PARAMETER_TARGET_DEVICE_CHROMECAST_KEY = "targetDeviceModel";
    public static final String PARAMETER_TARGET_DEVICE_CHROMECAST_VALUE = "Chromecast";

    private static final String TAG = MainChromeCastApp.class.getName();
    /**
     * Created lazily by getInstance; all cast state for the process lives on this one instance.
     */
    private static MainChromeCastApp mainChromeCastApp;

    /**
     * Handles messages from the cast receiver: its callbacks store or clear the device id and show
     * error dialogs.
     */
    private final MyCastingMessageReceivedCallback chromecastReceiverController = new MyCastingMessageReceivedCallback();
    private final MySessionManagerListener mSessionManagerListener = new MySessionManagerListener();
    /**
     * Registered on the Application in getCastContext; only onActivityDestroyed does any work,
     * dropping the reference so a destroyed activity is neither kept alive nor asked later to
     * invalidate its menu.
     */
    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears only when the destroyed activity is the recorded one, so destroying any other
            // activity leaves currentActivity untouched.
            if (currentActivity.isPresent() && currentActivity.get() == activity) {
                currentActivity = Optional.absent();
            }
        }
    };

    /**
     * Stays -1 until init runs, then holds the Play services ConnectionResult code. If
     * getCastContext runs first, -1 is not SUCCESS (0), so showErrorDialog takes its default
     * branch.
     */
    private int playServicesAvailableResult = -1;
    private PlayerApplication application = null;
    /**
     * Present only after init saw Play services report SUCCESS; each cast operation below is
     * guarded by it.
     */
    private Optional<CastContext> mCastContext = Optional.absent();
    private Optional<Activity> currentActivity = Optional.absent();
    /**
     * Section label sent with cast analytics; getCastContext sets it to "pdp" for
     * ProgrammeDetailsSingletaskActivity and back to "appStartup" for any other activity.
     */
    private String analyticsSection = "appStartup";

    private MainChromeCastApp() {
    }

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public synchronized static MainChromeCastApp getInstance() {
        if (mainChromeCastApp == null) {
            mainChromeCastApp = new MainChromeCastApp();
        }
        return mainChromeCastApp;
    }

    /**
     * Reports only that casting support was initialised, not whether a device is connected.
     */
    public static boolean isEnabled() {
        MainChromeCastApp app = getInstance();
        return app.mCastContext.isPresent();
    }

    public static Optional<Boolean> isConnected() {
        MainChromeCastApp app = getInstance();
        return app.isConnectedAndPaired();
    }

    /**
     * Returns absent when casting is unavailable, so callers can tell "no cast support" from "not
     * connected". The value is true only when a current session is connected and a non-empty
     * device id was saved; for example, a connected session whose receiver has not yet replied
     * with an id gives false.
     */
    private Optional<Boolean> isConnectedAndPaired() {
        if (mCastContext.isPresent()) {
            CastContext castContext = mCastContext.get();
            CastSession currentCastSession = castContext.getSessionManager().getCurrentCastSession();
            boolean isReceiverConnected = currentCastSession != null && currentCastSession.isConnected();
            boolean hasSavedDeviceId = isReceiverConnected && !Strings.isNullOrEmpty(getReceiverDeviceId());
            Log.i(TAG, String.format("isConnected [isReceiverConnected:%s] [hasSavedDeviceId:%s]", isReceiverConnected, hasSavedDeviceId));
            return Optional.of(isReceiverConnected && hasSavedDeviceId);
        }
        return Optional.absent();
    }

    /**
     * Reads the id written by onMessageIndividualizationResult; gives null when the key was never
     * stored or was removed when a session ended.
     */
    public String getReceiverDeviceId() {
        if (SkyPreferencesModule.skyPreferences().contains("chromecastDeviceId")) {
            return SkyPreferencesModule.skyPreferences().getString("chromecastDeviceId", null);
        }
        return null;
    }

    public void init(PlayerApplication application) {
        // Kept so callbacks without an activity can start activities and load resources from the
        // application context.
        this.application = application;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        playServicesAvailableResult = googleApiAvailability.isGooglePlayServicesAvailable(application);
        // Any result other than SUCCESS leaves mCastContext absent and keeps the code for
        // getCastContext to report.
        if (playServicesAvailableResult == ConnectionResult.SUCCESS) {
            CastContext castContext = CastContext.getSharedInstance(application);
            mCastContext = Optional.of(initCastContext(castContext));
        }
    }

    private CastContext initCastContext(CastContext castContext) {
        Log.i(TAG, "initCastContext");

        // Maps cast state to an availability flag for analytics: NO_DEVICES_AVAILABLE gives "NO",
        // CONNECTING gives an empty string, and every other state gives "YES".
        castContext.addCastStateListener(new CastStateListener() {
            @Override
            public void onCastStateChanged(int castState) {
                Log.i(TAG, String.format("onCastStateChanged : [newState:%s]", castState));
                String castStateYesNo = "YES";
                if (castState == CastState.NO_DEVICES_AVAILABLE) {
                    castStateYesNo = "NO";
                } else if (castState == CastState.CONNECTING) {
                    castStateYesNo = "";
                }
                Log.i(TAG, String.format("onCastStateChanged : [available:%s]", castStateYesNo));
                ChromeCastAnalytics.sendChromeCastAvailableAnalytics(analyticsSection, castStateYesNo);
            }
        });
        castContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        // A session already current when init runs is checked straight away; with no current
        // session the check is skipped.
        Optional.fromNullable(castContext.getSessionManager().getCurrentCastSession())
                .ifPresent(castSession -> initShouldAutoOpenRemote(castSession));

        return castContext;
    }

    /**
     * Returns null when casting is unavailable, so callers must handle a missing context.
     */
    public CastContext getCastContext(Activity activity) {
        Log.i(TAG, String.format("getCastContext [playServicesAvailableResult:%s]", playServicesAvailableResult));
        currentActivity = Optional.of(activity);
        // Unregistering first keeps the single callback object from being registered again each
        // time another activity calls this.
        activity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        if (activity instanceof ProgrammeDetailsSingletaskActivity) {
            analyticsSection = "pdp";
        } else {
            analyticsSection = "appStartup";
        }
        Log.i(TAG, String.format("getCastContext [analyticsSection:%s]", analyticsSection));

        // Runs on every call while Play services are unavailable, but showErrorDialog only acts
        // for a BrowseActivity before the initial animation has played.
        if (playServicesAvailableResult != ConnectionResult.SUCCESS) {
            showErrorDialog(activity, playServicesAvailableResult);
        }

        return mCastContext.orNull();
    }

    private void showErrorDialog(Activity activity, int errorCode) {
        boolean hasInitialAnimationBeenPlayed = MainAppModule.mainApp().hasInitialAnimationBeenPlayed();
        Resources resources = activity.getResources();
        // SERVICE_VERSION_UPDATE_REQUIRED shows a two-button dialog, cancel with result code 2 and
        // a primary update button with 73, under CHROME_CAST_UPDATE_PLAY_SERVICES; every other
        // code shows a plain info dialog under CHROME_CAST_DISABLE_SERVICES.
        switch (errorCode) {
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                if (!hasInitialAnimationBeenPlayed && activity instanceof BrowseActivity) {
                    ArrayList<DialogButtonVO> buttonList = new ArrayList<>();
                    buttonList.add(DialogButtonVO.Builder.aDialogButtonVO()
                            .resultCode(2)
                            .label(resources.getString(R.string.cancel))
                            .build());
                    buttonList.add(DialogButtonVO.Builder.aDialogButtonVO()
                            .isPrimary(true)
                            .resultCode(73)
                            .label(resources.getString(R.string.chromecast_updateGoogleApi_button))
                            .build());

                    Intent skyGenericDialogIntent = NavigationController.getSkyGenericDialogIntent(
                            activity,
                            resources.getString(R.string.chromecast_updateGoogleApi_title),
                            resources.getString(R.string.chromecast_updateGoogleApi_body),
                            AlertType.INFO,
                            buttonList,
                            0);
                    activity.startActivityForResult(skyGenericDialogIntent, RequestCodes.CHROME_CAST_UPDATE_PLAY_SERVICES);
                }
                break;
            default:
                if (!hasInitialAnimationBeenPlayed && activity instanceof BrowseActivity) {
                    Intent skyGenericDialogIntent = NavigationController.getSkyGenericDialogIntent(
                            MainAppModule.mainApp().getApplicationContext(),
                            resources.getString(R.string.chromecast_updateGoogleApi_title),
                            resources.getString(R.string.chromecast_disableChromecast_body),
                            AlertType.INFO);
                    activity.startActivityForResult(skyGenericDialogIntent, RequestCodes.CHROME_CAST_DISABLE_SERVICES);
                }
                break;
        }
    }

    /**
     * Opens the expanded controls when the connected session's remote client has a current item
     * that is buffering, paused or playing, unless the "chromecastExternalPlay" preference is set;
     * hasChromecastDeviceId is only logged.
     */
    private void initShouldAutoOpenRemote(CastSession castSession) {
        SkyPreferences skyPreferences = SkyPreferencesModule.skyPreferences();
        boolean hasExistingSession = castSession != null && castSession.isConnected();
        boolean isPlaybackRunning = hasExistingSession
                && castSession.getRemoteMediaClient() != null
                && castSession.getRemoteMediaClient().getCurrentItem() != null
                && (MediaStatus.PLAYER_STATE_BUFFERING == castSession.getRemoteMediaClient().getPlayerState()
                    || MediaStatus.PLAYER_STATE_PAUSED == castSession.getRemoteMediaClient().getPlayerState()
                    || MediaStatus.PLAYER_STATE_PLAYING == castSession.getRemoteMediaClient().getPlayerState());

        boolean hasChromecastDeviceId = !Strings.isNullOrEmpty(getReceiverDeviceId());

        Log.i(TAG, String.format("MySessionManagerListener.init()[hasExistingSession:%s][isPlaybackRunning:%s][hasChromecastDeviceId:%s]", hasExistingSession, isPlaybackRunning, hasChromecastDeviceId));

        if (isPlaybackRunning && !skyPreferences.getBoolean("chromecastExternalPlay")) {
            Log.i(TAG, "MySessionManagerListener.init() : Already Running Playback ");
            // Posting defers the launch until after the current call returns; new Handler() uses
            // the looper of the calling thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(application, ExpandedControlsActivity.class);
                    // Needed because the activity is started from the application context, which
                    // has no task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                }
            });
        }
    }

    private class MyCastingMessageReceivedCallback extends ChromeCastMessageReceiverCallback {

        @Override
        public void onConcurrencyFail() {
            Log.w(TAG, "ChromeCastMessageReceiverCallback.onConcurrencyFail");
            // Both error callbacks pass an empty title and take the message from application
            // resources.
            agnosticDialogError("", application.getResources().getString(R.string.concurrencyLimitReachedRental));
        }

        @Override
        public void onMessageIndividualizationResult(String deviceId) {
            Log.i(TAG, String.format("ChromeCastMessageReceiverCallback.onMessageIndividualizationResult(deviceId:%s)", deviceId));
            // A null id is ignored, so any id stored earlier is kept.
            if (deviceId != null) {
                SkyPreferencesModule.skyPreferences().addOrUpdateString("chromecastDeviceId", deviceId);
            }
        }

        @Override
        public void onPlaybackError() {
            Log.w(TAG, "ChromeCastMessageReceiverCallback.onPlaybackError");
            agnosticDialogError("", application.getResources().getString(R.string.chromecast_playback_error_message));
        }

        /**
         * One receiver is registered for both the ok and cancel broadcasts; on the first click it
         * unregisters itself from both, since unregisterReceiver removes every registration of
         * that receiver, and then tells the current session that the error was dismissed.
         */
        private void agnosticDialogError(String title, String message) {
            BroadcastReceiver mClickReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    LocalBroadcastManager.getInstance(application).unregisterReceiver(this);
                    sendDismissReceiverError(mCastContext.get().getSessionManager().getCurrentCastSession());
                }
            };

            LocalBroadcastManager.getInstance(application).registerReceiver(
                    mClickReceiver, new IntentFilter("okClickReceiver"));
            LocalBroadcastManager.getInstance(application).registerReceiver(
                    mClickReceiver, new IntentFilter("cancelClickReceiver"));

            Intent skyGenericDialogIntent = NavigationController.getSkyGenericDialogIntent(MainAppModule.mainAppContext(),
                    title,
                    message,
                    AlertType.ERROR);
            // Set because the dialog is started from the application, not from an activity.
            skyGenericDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(skyGenericDialogIntent);
        }

        /**
         * Sends the individualization request; the reply comes back through
         * onMessageIndividualizationResult.
         */
        private void fetchDeviceID(CastSession castSession) {
            chromecastReceiverController.sendMessageIndividualization(castSession);
        }

        private void removePersistedDeviceId() {
            SkyPreferencesModule.skyPreferences().remove("chromecastDeviceId");
        }
    }

    private class MySessionManagerListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionEnded(CastSession castSession, int error) {
            Log.i(TAG, String.format("SessionManagerListener.onSessionEnded(error:%s)", error));
            ChromeCastAnalytics.sendChromeCastDeviceDisconnectedAnalytics(analyticsSection);

            currentActivity.ifPresent(Activity::invalidateOptionsMenu);
            // Clearing the id makes isConnectedAndPaired report false until a later session sends
            // a new id.
            chromecastReceiverController.removePersistedDeviceId();
            mCastContext.ifPresent(new Consumer<CastContext>() {
                @Override
                public void accept(CastContext castContext) {
                    // Uses the ended session passed in, since the session manager may no longer
                    // report it as current.
                    chromecastReceiverController.removeMessageReceiveCallback(castSession);
                }
            });
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
            Log.i(TAG, String.format("SessionManagerListener.onSessionResumed(wasSuspended:%s)", wasSuspended));

            currentActivity.ifPresent(Activity::invalidateOptionsMenu);
            // The message callback is attached before the device id is requested, so the
            // receiver's reply has a handler when it arrives.
            mCastContext.ifPresent(new Consumer<CastContext>() {
                @Override
                public void accept(CastContext castContext) {
                    chromecastReceiverController.addMessageReceiveCallback(castContext.getSessionManager().getCurrentCastSession());
                }
            });
            mCastContext.ifPresent(new Consumer<CastContext>() {
                @Override
                public void accept(CastContext castContext) {
                    chromecastReceiverController.fetchDeviceID(castContext.getSessionManager().getCurrentCastSession());
                }
            });
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {

        }

        @Override
        public void onSessionEnding(CastSession castSession) {

        }

        @Override
        public void onSessionResuming(CastSession castSession, String s) {

        }

        @Override
        public void onSessionStarted(CastSession castSession, String sessionId) {
            Log.i(TAG, String.format("SessionManagerListener.onSessionStarted(sessionId:%s)", sessionId));
            // Reports the connected device's model name along with the current analytics section.
            ChromeCastAnalytics.sendChromeCastDeviceConnectedAnalytics(analyticsSection, castSession.getCastDevice().getModelName());

            currentActivity.ifPresent(Activity::invalidateOptionsMenu);
            // Same order as on resume: attach the callback first, then request the device id.
            mCastContext.ifPresent(castContext -> chromecastReceiverController.addMessageReceiveCallback(castContext.getSessionManager().getCurrentCastSession()));
            mCastContext.ifPresent(castContext -> chromecastReceiverController.fetchDeviceID(castContext.getSessionManager().getCurrentCastSession()));
        }

        @Override
        public void onSessionStarting(CastSession castSession) {

        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int error) {
            // Start and resume failures are only logged and reported to analytics; no dialog is
            // shown and no state changes.
            String analyticsMessage = String.format("SessionManagerListener.onSessionStartFailed(error:%s)", error);
            Log.e(TAG, analyticsMessage);
            AnalyticsModule.firebaseAnalytics().playbackCastError(TAG, analyticsMessage);
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int error) {
            String analyticsMessage = String.format("SessionManagerListener.onSessionResumeFailed(error:%s)", error);
            Log.e(TAG, analyticsMessage);
            AnalyticsModule.firebaseAnalytics().playbackCastError(TAG, analyticsMessage);
        }
    }

}
