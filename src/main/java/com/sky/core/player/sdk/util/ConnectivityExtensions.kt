package com.sky.core.player.sdk.util

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The capabilities of the active network, or null when there is no active network (or the
 * system has none for it).
 */
fun ConnectivityManager.getActiveNetworkCapabilities(): NetworkCapabilities? =
    activeNetwork?.let { getNetworkCapabilities(it) }
