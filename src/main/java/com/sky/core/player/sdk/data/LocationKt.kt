/*
 * Converts an Android Location into a GeoLocation using only latitude and longitude.
 */
package com.sky.core.player.sdk.data

import ads.tracking.GeoLocation
import android.location.Location

fun Location.toGeoPoint(): GeoLocation {
    // The third GeoLocation argument is always null here.
    return GeoLocation(this.latitude, this.longitude, null)

}
