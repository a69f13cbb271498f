// Stand-in for the DRM agent library's HeartbeatScheduler, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.hdmi;

import android.content.Context;

import com.obmelia.drmagent.internal.DRMAgentNativeBridge;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs the agent's heartbeat every interval (seconds; none when 0). */
public final class HeartbeatScheduler {
    private ScheduledExecutorService executor;

    public void start(Context context, Integer intervalSeconds) {
        if (intervalSeconds != null && intervalSeconds > 0) {
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleAtFixedRate(DRMAgentNativeBridge::systemShakedown, intervalSeconds, intervalSeconds, TimeUnit.SECONDS);
        }
    }

    public void stop() {
        if (executor != null) executor.shutdownNow();
    }
}
