/*
 * Keeps a caller-owned set of supported Cast routes in step with MediaRouter discovery, so other
 * holders of the set see the same changes. When a supported route is added and is not already
 * tracked, it is stored, the observer receives the full device list and an analytics event records
 * the model name and whether devices were discovered. Removing a tracked route shrinks the set and
 * republishes the list. Connect and disconnect events are only logged.
 */
package com.welravel.skystore.storecastapi.listeners

import androidx.mediarouter.media.MediaRouter
import androidx.mediarouter.media.MediaRouter.Callback
import androidx.mediarouter.media.MediaRouter.RouteInfo

import strings.StringDecoder

import com.welravel.skystore.storecastapi.BelnoRenAnalyticsObserver
import com.welravel.skystore.storecastapi.BelnoRenManagerObserver
import com.welravel.skystore.storecastapi.mappers.toCastDeviceItemList
import com.welravel.skystore.storecastapi.utils.AnalyticsMetadataProvider
import com.welravel.skystore.storecastapi.utils.Logger
import com.welravel.skystore.storecastapi.utils.containsRoute
import com.welravel.skystore.storecastapi.utils.isSupportedCastDevice

class BelnorenMediaRouterListener(
    private val eventSender: BelnoRenManagerObserver,
    private val analyticsSender: BelnoRenAnalyticsObserver,
    private val analyticsMetadataProvider: AnalyticsMetadataProvider,
    private val castRoutes: MutableSet<RouteInfo>,
) : Callback() {

    override fun onRouteAdded(router: MediaRouter, route: RouteInfo) {
        super.onRouteAdded(router, route)
        if (route.isSupportedCastDevice()) {
            // A route that is already tracked is only logged, so repeated add callbacks send no
            // duplicate list or analytics event.
            if (castRoutes.containsRoute(route)) {
                Logger.d(StringDecoder.decode(27045), StringDecoder.decode(27046) + route.name)
            } else {
                Logger.d(StringDecoder.decode(27045), StringDecoder.decode(27047) + route.name)
                castRoutes.add(route)
                // The whole set is mapped and sent, not just the new route, and the empty lambda
                // ignores the result.
                eventSender.deviceListDidChange(castRoutes.toCastDeviceItemList()) {}
                analyticsSender.sendCastDeviceAvailableEvent(
                    hashMapOf(
                        StringDecoder.decode(27048) to analyticsMetadataProvider.modelName(),
                        StringDecoder.decode(27049) to analyticsMetadataProvider.hasDiscoveredDevices()
                    )
                ) {}
            }
        }
    }

    override fun onRouteConnected(
        router: MediaRouter,
        connectedRoute: RouteInfo,
        requestedRoute: RouteInfo
    ) {
        super.onRouteConnected(router, connectedRoute, requestedRoute)
        Logger.d(StringDecoder.decode(27054), StringDecoder.decode(27053) + connectedRoute.name)
    }

    override fun onRouteDisconnected(
        router: MediaRouter,
        disconnectedRoute: RouteInfo?,
        requestedRoute: RouteInfo,
        reason: Int
    ) {
        super.onRouteDisconnected(router, disconnectedRoute, requestedRoute, reason)
        // disconnectedRoute may be null, and in that case the log text shows null in place of the
        // name.
        Logger.d(
            StringDecoder.decode(27059),
            "${StringDecoder.decode(27057)}${disconnectedRoute?.name}${StringDecoder.decode(27058)}$reason"
        )
    }

    override fun onRouteRemoved(router: MediaRouter, route: RouteInfo) {
        super.onRouteRemoved(router, route)
        // Both checks must pass, so the list is republished only when a tracked route was actually
        // taken out of the set.
        if (castRoutes.containsRoute(route) && castRoutes.remove(route)) {
            Logger.d(StringDecoder.decode(27063), StringDecoder.decode(27062) + route.name)
            eventSender.deviceListDidChange(castRoutes.toCastDeviceItemList()) {}
        }
    }
}
