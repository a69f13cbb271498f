// Stand-in for the DRM agent library's MainThreadPoster, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.utils;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {
    /** Runs the task on the handler's thread, or on the main looper's when none is given. */
    public static void post(Runnable task, Handler handler) {
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(task);
    }
}
