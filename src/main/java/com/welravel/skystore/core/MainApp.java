/*
 * Application base class that wires up process-wide services at start-up and keeps a few pieces of
 * app-wide UI state. onCreate publishes the instance to MainAppModule, weakly tracks the most
 * recently created activity and picks debug or release logging. It then sets up Firebase, leak
 * detection, the HTTP request queue and its interceptors. Ratings download, account listeners and
 * the DRM licence receiver move onto a low-priority background thread, and a crash-state handler
 * is chained in last. Heavier sync work waits until setInitialAnimationHasBeenPlayed first runs,
 * which starts the download and cache services and the parallel sync tasks.
 */
package com.welravel.skystore.core;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.adobe.mobile.Config;
import com.welravel.skystore.comms.NetworkErrorInjector;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.request.SkyGenericRequest;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.service.CacheSyncService;
import com.welravel.skystore.core.controller.service.DrmDownloadService;
import com.welravel.skystore.core.controller.task.AdultPinSyncTask;
import com.welravel.skystore.core.controller.task.DRMLicensesUpdaterTask;
import com.welravel.skystore.core.controller.task.EntitlementsSyncTask;
import com.welravel.skystore.core.controller.task.UserPreferencesSyncTask;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.RatingsModule;
import com.welravel.skystore.core.module.controller.SkyActivityLifecycleCallbacksModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.checker.SecureDeviceCheckerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.util.AppCrashControllerModule;
import com.welravel.skystore.core.phenix.devtools.DevToolsInspector;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.util.ApplicationIdUtils;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.presentation.PendingActions.PendingActionsController;
import com.welravel.skystore.support.util.FirebaseUtils;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.ThreadUtils;
import com.welravel.skystore.support.util.annotation.DeviceUtils;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.gu.toolargetool.TooLargeTool;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public abstract class MainApp extends PlayerApplication {
    public static String TAG = "MainApp";
    /**
     * Static callbacks from the flavour module; a non-null value selects the fuller interceptor
     * set in initFlavourDependantData and is registered with the application.
     */
    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * Static so the background initialisation thread started in onCreate reads the value set just
     * before it starts.
     */
    private static boolean debugMode;
    /**
     * Intent used to go back to the top activity; built lazily, replaced through
     * setTopActivityIntent and cleared by consumeIfTop.
     */
    private Intent mainActivityIntent;
    private boolean hasInitialAnimationBeenPlayed = false;
    private boolean hasInitialRateTriggered = false;
    private RefWatcher refWatcher;
    private SkyResources skyResources;
    private boolean isPendingToCleanProgramStack = false;
    private DevToolsInspector devToolsInspector = null;
    private boolean isSecure = true;
    /**
     * Weak so that tracking the latest activity never keeps a destroyed activity from being
     * collected; null until the first activity is created.
     */
    private WeakReference<Activity> mActivity = null;

    public static RefWatcher getRefWatcher(Context context) {
        // Precondition: the application context must be a MainApp, otherwise the cast throws
        // ClassCastException. The result is null when isUnitTesting returned true, because
        // LeakCanary is then never installed.
        MainApp application = (MainApp) context.getApplicationContext();
        return application.refWatcher;
    }

    /**
     * Enforce {@link StrictMode} policies when this app is in debug mode.
     */
    private static void enforceStrictMode() {
        // Both policies detect everything; thread violations flash the screen and log, while VM
        // violations only log.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyFlashScreen()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }

    public DevToolsInspector getDevToolsInspector() {
        return devToolsInspector;
    }

    private void initializeFirebase() {
        FirebaseOptions options;

        String applicationId, apiKey, databaseUrl, gcmSenderId, projectId;

        // The environment comes from the account type string resource; DEBUG, SNAPSHOT, RC and
        // both TRIAL values share one credential set, and PROD_UK and PROD_DE share another.
        switch (ApplicationIdUtils.getEnvironment(getString(R.string.account_type))) {
            case DEBUG:
            case SNAPSHOT:
            case RC:
            case TRIAL_DE:
            case TRIAL_UK:
                applicationId = "YOUR_FIREBASE_DEBUG_APPLICATION_ID";
                apiKey = "YOUR_FIREBASE_DEBUG_API_KEY";
                databaseUrl = "YOUR_FIREBASE_DEBUG_STORAGE_BUCKET";
                gcmSenderId = "YOUR_FIREBASE_DEBUG_GCM_SENDER_ID";
                projectId = "YOUR_FIREBASE_DEBUG_PROJECT_ID";
                break;
            case PROD_UK:
            case PROD_DE:
                applicationId = "YOUR_FIREBASE_PROD_APPLICATION_ID";
                apiKey = "YOUR_FIREBASE_PROD_API_KEY";
                databaseUrl = "YOUR_FIREBASE_PROD_STORAGE_BUCKET";
                gcmSenderId = "YOUR_FIREBASE_PROD_GCM_SENDER_ID";
                projectId = "YOUR_FIREBASE_PROD_PROJECT_ID";
                break;
            // Logs and returns, so Firebase is not initialized for an unknown environment.
            case UNKNOWN_ENV:
                Log.e(TAG, "Package name does not correspond to any environment. Firebase will not be initialized.");
                return;
            default:
                applicationId = apiKey = databaseUrl = gcmSenderId = projectId = "";
        }

        // databaseUrl is passed as the storage bucket, not as a database URL.
        options = new FirebaseOptions.Builder()
                .setApplicationId(applicationId)
                .setApiKey(apiKey)
                .setStorageBucket(databaseUrl)
                .setGcmSenderId(gcmSenderId)
                .setProjectId(projectId)
                .build();
        // Reached in every branch except an unknown environment.
        FirebaseApp.initializeApp(this, options);
    }

    public boolean isPendingToCleanProgramStack() {
        return isPendingToCleanProgramStack;
    }

    public void setPendingToCleanProgramStack(boolean pendingToCleanProgramStack) {
        this.isPendingToCleanProgramStack = pendingToCleanProgramStack;
    }

    /**
     * The current activity of the application
     * @return the current activity.
     */
    public Activity getCurrentActivity() {
        // Null before any activity is created, after the tracked one is destroyed, or once the
        // collector reclaims it.
        return mActivity != null ? mActivity.get() : null;
    }
    @Override
    public void onCreate() {
        //Inject on the static state of MainAppModule a not null instance. To allow components relying on MainAppModule
        //to be able to create instances.
        MainAppModule.setMainApp(this);

        super.onCreate();
        // Each creation overwrites the reference, so the most recently created activity is
        // tracked, which is not necessarily the one in front.
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedState) {

                mActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle savedState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the tracked activity is destroyed. getCurrentActivity() then
                // returns null until another activity is created.
                if (mActivity.get() == activity) {
                    mActivity.clear();
                }
            }
        });

        // Debug mode turns console logging on and sending logs to Crashlytics off; release mode
        // does the reverse.
        debugMode = (EnvironmentHelper.isDebug() || isUnitTesting());
        Log.setShouldPrint(debugMode);
        Log.setSendToCrashlytics(!debugMode);
        initializeFirebase();

        // Crash reporting setup and its build and device keys run only outside debug mode.
        if (!debugMode) {
            FirebaseUtils.initializeFirebase(getApplicationContext());
            FirebaseUtils.addOrUpdateCrashKey("BUILD_TIME", "2023-02-02T11:39:58Z");
            FirebaseUtils.addOrUpdateCrashKey("GIT_SHA", "252d6e8a04");
            FirebaseUtils.addOrUpdateCrashKey("DEVICE_ID", DeviceUtils.getDeviceId(this));
        }

        if (!isUnitTesting()) {
            // Skipped under unit testing, which leaves refWatcher null.
            refWatcher = LeakCanary.install(this);
            // Runs before SkyGenericRequest.init so the request queue handed to it has already
            // been initialised with this flavour's interceptors.
            initFlavourDependantData();

            SkyGenericRequest
                .init(
                    ObjectMapperModule.objectMapper(),
                    RequestQueueModule.requestQueue(),
                    CacheStrategyModule.mediumPriorityCacheStrategy(),
                    HeaderProviderModule.authenticatedHeaderProvider()
                );
        }

        Config.setContext(this);

        TooLargeTool.startLogging(this);

        // Work that need not block start-up; it can still be running after onCreate returns, so
        // nothing later in onCreate may rely on ratings, account listeners or the DRM receiver
        // being ready.
        final Thread initBackgroundOperations = new Thread(new Runnable() {
            @Override
            public void run() {
                if (debugMode) {
                    enforceStrictMode();

                    Stetho.initializeWithDefaults(MainApp.this);
                }

                RatingsModule.ratingChecker().downloadRatings();
                AccountManagerModule.skyAccountManager().registerListeners();

                registerDrmLicensesListener();

            }
        });

        //Run the initialization in background.
        initBackgroundOperations.setPriority(Thread.MIN_PRIORITY);
        initBackgroundOperations.start();


        // Installed last, so a crash earlier in onCreate goes only to the handler that was in
        // place before it.
        handleAppAfterCrash();
    }

    /**
     * Records the crash state before handing the exception to the previous handler.
     */
    private void handleAppAfterCrash() {
        // Captured before replacement so the new handler can pass the exception on; the crash flag
        // is saved before the previous handler runs.
        final Thread.UncaughtExceptionHandler handlerUncaughtException = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, final Throwable ex) {
                AppCrashControllerModule.appCrashController().saveAppCrashState(true);
                handlerUncaughtException.uncaughtException(thread, ex);
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Undoes the registerListeners call made on the background thread in onCreate.
        AccountManagerModule.skyAccountManager().unregisterListeners();
    }
    

    private void registerDrmLicensesListener() {
        // One receiver on the local broadcast bus handles both the compromised and the restored
        // broadcasts.
        IntentFilter intentFilter = new IntentFilter(DRMLicensesUpdaterTask.DRM_LICENSES_COMPROMISED);
        intentFilter.addAction(DRMLicensesUpdaterTask.DRM_LICENSES_RESTORED);

        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            // Per-receiver flag that is never reset: after one compromised broadcast, every later
            // restored broadcast shows the toast, while a restored broadcast with no earlier
            // compromise shows nothing.
            private boolean licensesCompromisedShown = false;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (DRMLicensesUpdaterTask.DRM_LICENSES_COMPROMISED.equalsIgnoreCase(intent.getAction())) {
                    licensesCompromisedShown = true;

                    final Intent broadcastIntent = NavigationController.getSkyGenericDialogIntent(getApplicationContext(),
                        getResources().getString(R.string.errorBlockedDownloadsTitle),
                        getResources().getString(R.string.errorBlockedDownloadsBody), AlertType.ERROR);

                    // NEW_TASK is required to start an activity from a non-activity context;
                    // NO_HISTORY keeps the dialog off the back stack once the user leaves it.
                    broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(broadcastIntent);
                } else if (licensesCompromisedShown &&
                        DRMLicensesUpdaterTask.DRM_LICENSES_RESTORED.equalsIgnoreCase(intent.getAction())) {

                    //notify the user that the downloads are now working
                    ToasterModule.longToaster().toastSuccessMessage(R.string.downloadsRestored);
                }
            }
        }, intentFilter);
    }

    /**
     * Sets up the request interceptors and, when the flavour provides them, registers its activity lifecycle callbacks.
     */
    public void initFlavourDependantData() {
        // A null result selects the minimal list, holding only a DevToolsInspector built with
        // false.
        activityLifecycleCallbacks = SkyActivityLifecycleCallbacksModule.getActivityLifecycleCallbacks();

        final List<Interceptor> interceptorList = new ArrayList<>();

        if (activityLifecycleCallbacks != null) {
            // Interceptor order is inspector, error injector, then Stetho; the injector is fed the
            // probability and error arrays from resources.
            devToolsInspector = new DevToolsInspector(true);
            interceptorList.add(devToolsInspector);
            interceptorList.add(new NetworkErrorInjector(
                SkyPreferencesModule.skyPreferences(),
                getResources().getStringArray(R.array.probability_array),
                getResources().getIntArray(R.array.random_errors_array)));

            final Interceptor networkInterceptor = new StethoInterceptor();

            interceptorList.add(networkInterceptor);

            // Registered alongside, not instead of, the activity tracker added in onCreate.
            this.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } else {
            devToolsInspector = new DevToolsInspector(false);
            interceptorList.add(devToolsInspector);
        }

        // Both branches end here, so the queue is always initialised with at least the inspector.
        RequestQueueModule.initialiseRequestQueue(interceptorList);
    }

    public boolean hasInitialAnimationBeenPlayed() {
        return hasInitialAnimationBeenPlayed;
    }

    public boolean hasCheckForInitialRateApp() {
        // Test-and-set: the first call marks the check done and returns false, and each later call
        // returns true; three calls give false, true, true.
        if (!hasInitialRateTriggered) {
            this.hasInitialRateTriggered = true;
            return false;
        } else {
            return true;
        }
    }

    public void setInitialAnimationHasBeenPlayed() {
        // The guard makes the start-up work below run at most once per process, however often the
        // animation is reported.
        if (!hasInitialAnimationBeenPlayed) {
            hasInitialAnimationBeenPlayed = true;

            startDownloadService();
            startCacheSyncService();

            // All four sync tasks are launched together rather than one after another.
            ThreadUtils.parallelExecute(
                EntitlementsSyncTask.class,
                UserPreferencesSyncTask.class,
                AdultPinSyncTask.class,
                DRMLicensesUpdaterTask.class);

            SecureDeviceCheckerModule.secureDeviceChecker().isSecureDevice(null);
        }
    }

    private void startDownloadService() {
        DrmDownloadService.startService(this, NavigationController.getDrmDownloadServiceIntent(
            this, DrmDownloadServiceCommand.SERVICE_START));
    }

    public void startCacheSyncService() {
        startService(CacheSyncService.getCacheSyncServiceIntent(this, 0, false));
    }

    public void returnToTopActivity(Activity fromActivity) {
        // Falls back to BrowseActivity only when no top intent has been set or a previous one was
        // consumed.
        if (mainActivityIntent == null) {
            mainActivityIntent = new Intent(fromActivity, BrowseActivity.class);
        }

        // setFlags replaces any flags the stored intent carried with CLEAR_TOP alone, so
        // activities above the target are finished when it is brought forward.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        fromActivity.startActivity(mainActivityIntent);
    }

    public void setTopActivityIntent(Intent mainActivityIntent) {
        this.mainActivityIntent = mainActivityIntent;
    }

    public void consumeIfTop(Intent fromActivity) {
        // Clearing lets the next returnToTopActivity rebuild the default BrowseActivity intent.
        if (mainActivityIntent != null && fromActivity.equals(this.mainActivityIntent)) {
            //If the intent that has been passed in is the MainActivity Intent to return to.
            //Then set the mainActivityIntent back to null.
            mainActivityIntent = null;
        }
    }

    @Override
    public SkyResources getResources() {
        // Lazily wraps the platform resources once; every getResources call in this class,
        // including the DRM dialog strings and the interceptor arrays, gets the wrapper.
        if (skyResources == null) {
            skyResources = new SkyResources(super.getResources(), getPackageName());
        }

        return skyResources;
    }

    @Override public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // If the wrapper was never created there is nothing to update; the first later
        // getResources call builds it from the current platform resources.
        if (skyResources != null) {
            //Keep the custom resources in sync with the new configuration
            skyResources.updateConfiguration(configuration, super.getResources().getDisplayMetrics());
        }
    }

    public void requestOrientation(Activity activity) {
        // Tablets keep whatever orientation they had. Example: a phone on API 26 showing a
        // PendingActionsController stays unlocked, while the same activity on API 27 is locked to
        // portrait.
        if (!ViewUtils.isTablet(activity)) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && (activity instanceof PendingActionsController
                    || activity instanceof SkyGenericDialogActivity)) {
                //Portrait is not forced on these activities on Android O.
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super so the base context is attached, letting secondary dex files load
        // before onCreate runs.
        MultiDex.install(this);
    }

    public boolean isSecure() {
        return isSecure;
    }

    public void setSecure(boolean secure) {
        isSecure = secure;
    }

    public boolean isUnitTesting() {
        // Always false here; a subclass returning true forces debug mode and skips leak detection
        // and request setup in onCreate.
        return false;
    }

    public void createNotificationChannel(@NonNull String name, @NonNull String description, @NonNull String  id) {
        // Notification channels exist from API 26 onward, so on older versions the call does
        // nothing; channels are created with low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);

            NotificationManager manager = getSystemService(NotificationManager.class);

            manager.createNotificationChannel(channel);
        }
    }
}
