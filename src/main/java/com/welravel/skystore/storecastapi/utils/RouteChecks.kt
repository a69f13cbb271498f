package com.welravel.skystore.storecastapi.utils

import androidx.mediarouter.media.MediaRouter.RouteInfo

/** The call forms of the route checks that take the route (and the set) as arguments. */
fun isSupportedCastDevice(route: RouteInfo): Boolean = route.isSupportedCastDevice()

fun containsRoute(routes: Set<RouteInfo>, route: RouteInfo): Boolean = routes.containsRoute(route)
