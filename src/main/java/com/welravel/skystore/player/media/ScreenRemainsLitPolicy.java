/*
 * Keeps the screen on by holding two wake locks created once from PowerManager: a bright lock that
 * also wakes the device when acquired, and a dim lock. The pair is handled as one unit.
 * acquireLocks takes both only when they are not both held, and releaseLocks drops both only when
 * both are held.
 */
package com.welravel.skystore.player.media;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

/**
 * Power management policy adapted for android specific usage
 */
public class ScreenRemainsLitPolicy implements PowerManagementPolicy {
    private final PowerManager powerManager;
    private final WakeLock wakeLock;
    private final WakeLock dimLock;

    public ScreenRemainsLitPolicy(final Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ObmeLia");
        dimLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ObmeLia");
    }

    @Override
    public boolean isBeingApplied() {
        // True only when both locks are held, so a state where just one is held reads as not
        // applied.
        return wakeLock.isHeld() && dimLock.isHeld();
    }

    @Override
    public void acquireLocks() {
        if (!isBeingApplied()) {
            wakeLock.acquire();
            dimLock.acquire();
        }
    }

    @Override
    public void releaseLocks() {
        if (isBeingApplied()) {
            wakeLock.release();
            dimLock.release();
        }
    }
}
