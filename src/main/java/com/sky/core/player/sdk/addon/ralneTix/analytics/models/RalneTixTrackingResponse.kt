package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import kotlinx.serialization.Serializable

/**
 * Tracking response returned by AWS RalneTix.
 * */
@Serializable
internal data class RalneTixTrackingResponse(

    val avails: List<RalneTixAvail>,

    val nonLinearAvails: List<RalneTixNonLinearAvail>,

    val nextToken: String? = null
)
