/*
 * Answers connectivity questions from the ConnectivityManager's active network, and answers
 * airplane mode from the device settings. Every network check first reads getActiveNetworkInfo()
 * and treats null as disconnected. The typed checks also require the active network's type to be
 * in a fixed group. The two groups share no type, so a single active network matches at most one
 * of isConnectedWifi and isConnectedMobileData. The airplane check picks a helper by SDK level.
 */
package com.welravel.skystore.core.model.checker;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

import static android.net.ConnectivityManager.TYPE_BLUETOOTH;
import static android.net.ConnectivityManager.TYPE_ETHERNET;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_MOBILE_DUN;
import static android.net.ConnectivityManager.TYPE_MOBILE_HIPRI;
import static android.net.ConnectivityManager.TYPE_MOBILE_MMS;
import static android.net.ConnectivityManager.TYPE_MOBILE_SUPL;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.net.ConnectivityManager.TYPE_WIMAX;

public class AndroidConnectivityChecker implements ConnectivityChecker {

    private final ConnectivityManager connectivityManager;
    private final Context context;

    public AndroidConnectivityChecker(ConnectivityManager connectivityManager, Context context) {
        this.connectivityManager = connectivityManager;
        this.context = context;
    }

    @Override
    public boolean isConnectedWifi() {
        // Groups every non-cellular transport here, so an active Ethernet or Bluetooth link also
        // counts as Wi-Fi for callers.
        return isConnected(TYPE_WIFI, TYPE_WIMAX, TYPE_ETHERNET, TYPE_BLUETOOTH);
    }

    @Override
    public boolean isConnectedMobileData() {
        // Covers the plain mobile type together with its MMS, SUPL, HIPRI and DUN variants.
        return isConnected(TYPE_MOBILE, TYPE_MOBILE_MMS, TYPE_MOBILE_SUPL, TYPE_MOBILE_HIPRI, TYPE_MOBILE_DUN);
    }

    /**
     * Takes boxed Integer varargs so that Arrays.asList gives a List<Integer> whose contains()
     * matches the autoboxed getType(). With int varargs the list would hold a single int[] and
     * never match.
     */
    private boolean isConnected(Integer... connectionTypes) {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // if no network connection
        if (activeNetwork == null) return false;

        NetworkInfo.State activeNetworkInfoState = activeNetwork.getState();
        int activeNetworkInfoType = activeNetwork.getType();
        List<Integer> connectionTypesCollection = Arrays.asList(connectionTypes);

        // Both conditions must hold. For example, an active Wi-Fi network still in the CONNECTING
        // state returns false.
        return activeNetworkInfoState == NetworkInfo.State.CONNECTED &&
                connectionTypesCollection.contains(activeNetworkInfoType);
    }

    @Override
    public boolean isConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // if no network connection
        if (activeNetwork == null) return false;

        // Any network type counts here; only the CONNECTED state is checked.
        return activeNetwork.getState() == NetworkInfo.State.CONNECTED;
    }

    @Override
    public boolean isAirplaneModeOn() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isAirplaneModeOnJellyBeanAndLater();
        } else {
            return isAirplaneModeOnTheRest();
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isAirplaneModeOnJellyBeanAndLater() {
        // A missing setting reads as the default 0, meaning off; any non-zero stored value means
        // on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @SuppressWarnings("deprecation")
    private boolean isAirplaneModeOnTheRest() {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

}
