/*
 * Switches itself on and off as a package component, and while enabled starts the playback
 * position synchronizer service when a connectivity change finds the device connected. The checker
 * comes from a package-private method, so a subclass in the same package can supply another one.
 */
package com.welravel.skystore.core.model.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.welravel.skystore.core.controller.service.PlaybackPositionSynchronizerService;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;

/**
 * Starts the playback position synchronization when connectivity is available.
 */
public class ConnectivityChangedReceiver extends BroadcastReceiver {

    /**
     * Changes this receiver's enabled state in the package manager; DONT_KILL_APP keeps the
     * running process alive during the change. The setting persists, so a disabled receiver gets
     * no broadcasts until it is enabled again.
     */
    public static void enableConnectivityReceiver(Context context, boolean enable) {
        ComponentName component = new ComponentName(context, ConnectivityChangedReceiver.class);
        PackageManager manager = context.getPackageManager();
        if (enable) {
            manager.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            manager.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast only says connectivity changed, so the checker is asked whether the device
        // is actually connected; a disconnect starts nothing.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityChecker connectivityChecker = getConnectivityChecker();
            if (connectivityChecker.isConnected()) {
                context.startService(PlaybackPositionSynchronizerService.getPlaybackPositionSynchronizerService(context, 0));
            }
        }
    }

    /**
     * Package-private and overridable; by default returns the Android-backed checker from the
     * module.
     */
    ConnectivityChecker getConnectivityChecker() {
        return ConnectivityCheckerModule.androidConnectivityChecker();
    }
}
