package com.welravel.skystore.core.module.util.time;

import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.receiver.Receiver;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.receiver.ReceiverModule;
import com.welravel.skystore.support.util.Log;

/**
 * Utility class to be notified when a network change occurs
 */
public class NetworkChangedUtil {

    public final static String TAG = "NetworkChangedUtil";

    private final Receiver networkChangeReceiver;
    private final ConnectivityChecker connectivityChecker;
    /**
     * This is volatile so that a reset made on the thread running the listener is visible to later
     * calls.
     */
    private volatile boolean isRetryScheduled = false;


    public NetworkChangedUtil(Receiver networkChangeReceiver, ConnectivityChecker connectivityChecker) {
        this.networkChangeReceiver = networkChangeReceiver;
        this.connectivityChecker = connectivityChecker;
    }

    /**
     * Builds a fresh instance on every call, so the scheduled flag belongs to each instance and is
     * not global.
     */
    public static NetworkChangedUtil networkChangedUtil() {
        return new NetworkChangedUtil(
                ReceiverModule.networkChangeReceiver(),
                ConnectivityCheckerModule.androidConnectivityChecker());
    }

    /**
     * Schedules a retry after checking the network callback and when the device is connected to a network.
     *
     * @param logTag   Tag used for the logging.
     * @param callback The callback which will be notified when a retry should take place.
     */
    public void scheduleRetryOnConnected(String logTag, RetryCallback callback) {
        Log.i(logTag, String.format("%s.scheduleRetryOnConnected(isRetryScheduled:%s)", TAG, isRetryScheduled));
        // While a retry is pending, further calls are ignored, and so are their callbacks. Only
        // the first callback runs.
        if (!isRetryScheduled) {
            isRetryScheduled = true;
            Log.i(logTag, String.format("%s.scheduleRetryOnConnected : Waiting...", TAG));
            // The listener fires on every network change. Events received while disconnected leave
            // it waiting.
            networkChangeReceiver.setListener((context, intent, receiver) -> {
                if (connectivityChecker.isConnected()) {
                    Log.i(logTag, String.format("%s.scheduleRetryOnConnected : Relauching", TAG));
                    // Disable the receiver and clear the flag before calling back, so the callback
                    // can schedule another retry.
                    networkChangeReceiver.disable();
                    isRetryScheduled = false;
                    // The callback may be null. The retry state is still reset.
                    if (null != callback) {
                        callback.onRetry();
                    }
                }
            });
        }
    }


    /**
     * Retry callback to fulfill when you wait for a retry after enabling a receiver
     */
    public interface RetryCallback {
        void onRetry();
    }

}
