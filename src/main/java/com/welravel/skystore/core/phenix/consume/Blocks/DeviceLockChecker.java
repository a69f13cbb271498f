/*
 * Lets playback proceed when the stored "deviceLocked" flag is true, which is also the default
 * when unset, or when it is false, the device is offline and at least one device slot is recorded
 * as available.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.support.preferences.SkyPreferences;

public class DeviceLockChecker extends BaseBlock {
    private final SkyPreferences skyPreferences;
    private final ConnectivityChecker connectivityChecker;

    public DeviceLockChecker(SkyPreferences skyPreferences, ConnectivityChecker connectivityChecker) {
        this.skyPreferences = skyPreferences;
        this.connectivityChecker = connectivityChecker;
    }

    @Override
    public void run() {
        if (skyPreferences.getBoolean("deviceLocked", true)) {
            endOnSuccess(this);
        } else {
            // Once unlocked, a connected device always fails, whatever its slot count.
            if (!connectivityChecker.isConnected() && skyPreferences.getInt("availableDeviceSlots") > 0) {
                endOnSuccess(this);
            } else {
                endOnFail(this);
            }
        }
    }
}
