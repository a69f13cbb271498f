/*
 * Extension helpers around Android calls whose availability or behaviour depends on the SDK level,
 * covering the active network, an activity's display and MediaDrm release.
 */
package com.sky.core.player.sdk.util

import android.annotation.TargetApi
import android.app.Activity
import android.media.MediaDrm
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.view.Display

/**
 * API-compatibility helpers for Android platform differences that vary by SDK version.
 */

@TargetApi(Build.VERSION_CODES.M)
fun ConnectivityManager.activeNetworkCompat(): Network? = this.activeNetwork

/**
 * This returns null when there is no active network and then skips the capabilities lookup.
 */
@TargetApi(Build.VERSION_CODES.M)
fun ConnectivityManager.activeNetworkCapabilities(): NetworkCapabilities? =
    activeNetworkCompat()?.let { this.getNetworkCapabilities(it) }

@Suppress("DEPRECATION")
@TargetApi(Build.VERSION_CODES.R)
fun Activity.displayCompat(): Display =
    if (Build.VERSION.SDK_INT >= 30) {
        // Activity.display can be null, so the deprecated WindowManager default display is used as
        // a fallback.
        display ?: windowManager.defaultDisplay
    } else {
        windowManager.defaultDisplay
    }

fun MediaDrm.releaseDrm() {
    if (Build.VERSION.SDK_INT >= 28) {
        return this.release()
    }
    return this.release()
}
