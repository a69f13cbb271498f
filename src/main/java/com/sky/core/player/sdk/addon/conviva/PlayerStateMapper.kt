/*
 * Maps each PlayerState to its Conviva state constant; the when is exhaustive, so a new
 * PlayerState value fails compilation until it is mapped.
 */
package com.sky.core.player.sdk.addon.conviva

import conviva.metadata.ConvivaMetadataKeys
import player.PlayerState

internal fun PlayerState.toPlayerStateName(): String {
    return when (this) {
        PlayerState.STOPPED -> ConvivaMetadataKeys.STATE_STOPPED
        PlayerState.PLAYING -> ConvivaMetadataKeys.STATE_PLAYING
        PlayerState.BUFFERING -> ConvivaMetadataKeys.STATE_BUFFERING
        PlayerState.PAUSED -> ConvivaMetadataKeys.STATE_PAUSED
        PlayerState.UNKNOWN -> ConvivaMetadataKeys.STATE_UNKNOWN
    }
}
