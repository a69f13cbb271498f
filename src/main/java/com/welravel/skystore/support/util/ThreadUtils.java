/*
 * Checks for the main thread, and creates Runnables from their classes and submits them to
 * AsyncTask's shared executors.
 */
package com.welravel.skystore.support.util;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Executor;

public class ThreadUtils {

    public static boolean runningOnMainThread() {
        // Compares the current thread with the one bound to the main Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private static void execute(Executor executor, Class<? extends Runnable>... classes) {
        for (Class<? extends Runnable> clazz : classes) {
            try {
                // Each class needs an accessible no-argument constructor; a class that cannot be
                // created is printed and skipped, and the rest are still submitted in array order.
                executor.execute(clazz.newInstance());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static void parallelExecute(Class<? extends Runnable>... classes) {
        // The thread pool may run the tasks at the same time, in any order.
        execute(AsyncTask.THREAD_POOL_EXECUTOR, classes);
    }

    public static void sequentialExecute(Class<? extends Runnable>... classes) {
        // The serial executor runs them one at a time in submission order.
        execute(AsyncTask.SERIAL_EXECUTOR, classes);
    }

}
