/*
 * Maps the first quartile, midpoint and third quartile events to tracking types; every other
 * quartile event maps to null, which callers must handle.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.QuartileEvent
import com.sky.core.player.addon.common.metadata.TrackingType

fun QuartileEvent.toTrackingType() =
    when (this) {
        QuartileEvent.FIRST_QUARTILE -> TrackingType.FIRST_QUARTILE
        QuartileEvent.MID_POINT -> TrackingType.MID_POINT
        QuartileEvent.THIRD_QUARTILE -> TrackingType.THIRD_QUARTILE
        else -> null
    }
