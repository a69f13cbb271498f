package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.AdsMode

/**
 * Holds the currently active playback [stageConfiguration].
 *
 * @property stageConfiguration The current [AdsMode] representing the active stage configuration.
 * @see [AdsMode]
 */
data class StageConfigState(
    val stageConfiguration: AdsMode
)
