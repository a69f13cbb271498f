package com.welravel.skystore.storecastapi.utils

import androidx.mediarouter.media.MediaRouter.RouteInfo

import com.google.android.gms.cast.CastDevice

/**
 * A route the plugin offers: a Cast device (the Cast route provider puts the device in the
 * route's extras) that can play video, not the phone itself or a Bluetooth route.
 */
fun RouteInfo.isSupportedCastDevice(): Boolean {
    if (isDefaultOrBluetooth) return false
    val device = CastDevice.getFromBundle(extras) ?: return false
    return device.hasCapability(CastDevice.CAPABILITY_VIDEO_OUT)
}

/**
 * Whether the set holds a route with the same id. The router may hand out a new RouteInfo for a
 * device it already reported, so routes are matched by id rather than by instance.
 */
fun Set<RouteInfo>.containsRoute(route: RouteInfo): Boolean = any { it.id == route.id }
