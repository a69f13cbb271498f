/*
 * Value holder for CDN pin attempts, triggering journey and penalized CDN name, starting at zero
 * and null.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.PlaybackTrigger

data class CdnPenaltyState(
    val pinAttempts: Int = 0,
    val journeyContext: PlaybackTrigger? = null,
    val penalizedCdnName: String? = null
)
