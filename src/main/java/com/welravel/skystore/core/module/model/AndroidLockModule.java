/*
 * Builds Android wake and Wi-Fi locks from the application context's system services. Each call
 * returns a new lock that is not yet held, so the caller must acquire it and release it.
 */
package com.welravel.skystore.core.module.model;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.welravel.skystore.core.module.MainAppModule;

public class AndroidLockModule {

    private static PowerManager powerManager() {
        return (PowerManager)MainAppModule.mainAppContext().getSystemService(Context.POWER_SERVICE);
    }

    public static WakeLock wakeLock(String tag) {
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off; the tag names the
        // lock in system diagnostics.
        return powerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
    }

    private static WifiManager wifiManager() {
        // Goes through getApplicationContext(), since taking the Wi-Fi service from a
        // shorter-lived context can leak that context.
        return (WifiManager)MainAppModule.mainApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiLock wifiLock(String tag) {
        // WIFI_MODE_FULL_HIGH_PERF keeps the Wi-Fi radio active in high-performance mode for as
        // long as the lock is held.
        return wifiManager().createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag);
    }
}
