// Stand-in for the DRM agent library's DRMLogManager, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.logging;

import com.lannebex.drmagent.DRMLogCallback;
import com.lannebex.drmagent.DRMLogLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Hands the agent's log lines to the application's log callback on a thread of its own. */
public final class DRMLogManager {
    private final DRMLogCallback callback;
    private ExecutorService executor;

    public DRMLogManager(DRMLogCallback callback) {
        this.callback = callback;
    }

    public void start() {
        executor = Executors.newSingleThreadExecutor();
    }

    public void shutdown() {
        if (executor != null) executor.shutdown();
    }

    public void log(final DRMLogLevel level, final String tag, final String message) {
        if (executor != null && !executor.isShutdown()) {
            executor.execute(() -> callback.log(level, tag, message));
        }
    }
}
