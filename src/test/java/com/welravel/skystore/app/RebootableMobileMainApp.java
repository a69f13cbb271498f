package com.welravel.skystore.app;

import com.google.firebase.FirebaseApp;
import com.welravel.skystore.core.MainChromeCastApp;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.checker.ObmeLiaDeviceChecker;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.RatingsModule;
import com.welravel.skystore.support.util.FirebaseUtils;
import com.welravel.skystore.support.util.Log;

import java.lang.reflect.Field;

/**
 * The manifest's MobileMainApp as tests boot it, once per test in one JVM, where a device starts a
 * new process: what the process keeps in statics outlives each test's Application, so what an
 * earlier boot left is let go first. Firebase keeps its apps in a static map, and the app keeps
 * one NavigationController (with the preferences of the Application it was made in) and one account
 * manager (with that Application's AccountManager). androidx's MediaRouter keeps one router made on
 * the first Application; on a later one it takes the platform's new default route for a second
 * route, which the screen-mirroring check refuses playback for. LocalBroadcastManager keeps the first
 * Application and every receiver registered on it, so an earlier boot's receivers heard each later
 * broadcast too. The device's secure check keeps its first answer for the process (its checker's
 * static result), so an earlier test's device answered for every later one. The ratings checker keeps
 * the first Application's preferences, request queue and URLs, where a later boot's ratings never came.
 * The cast set-up (MainChromeCastApp) keeps the first Application, its cast context and its activity.
 * The Firebase app that the boot made goes when the test's Application terminates, with the switches
 * that send crash keys and logs to it (FirebaseUtils, Log), so a later test's application (MobileMainApp
 * itself, say) makes its own and one that makes none sends nothing to it, as in a new process.
 */
public class RebootableMobileMainApp extends MobileMainApp {
    @Override
    public void onCreate() {
        for (FirebaseApp app : FirebaseApp.getApps(this)) {
            app.delete();
        }
        try {
            final Field navigation = NavigationController.class.getDeclaredField("navigationController");
            navigation.setAccessible(true);
            navigation.set(null, null);
            final Field accounts = AccountManagerModule.class.getDeclaredField("skyAccountManager");
            accounts.setAccessible(true);
            accounts.set(null, null);
            final Field router = androidx.mediarouter.media.MediaRouter.class.getDeclaredField("sGlobal");
            router.setAccessible(true);
            router.set(null, null);
            final Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            final Field secureDevice = ObmeLiaDeviceChecker.class.getDeclaredField("secureDeviceVO");
            secureDevice.setAccessible(true);
            secureDevice.set(null, null);
            final Field ratings = RatingsModule.class.getDeclaredField("ratingsChecker");
            ratings.setAccessible(true);
            ratings.set(null, null);
            final Field cast = MainChromeCastApp.class.getDeclaredField("mainChromeCastApp");
            cast.setAccessible(true);
            cast.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (FirebaseApp app : FirebaseApp.getApps(this)) {
            app.delete();
        }
        Log.setShouldPrint(true);
        Log.setSendToCrashlytics(false);
        try {
            final Field firebase = FirebaseUtils.class.getDeclaredField("isFirebaseEnabled");
            firebase.setAccessible(true);
            firebase.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
