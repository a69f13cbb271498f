package com.sky.core.player.sdk.addon.conviva

import conviva.metadata.ConvivaMetadataKeys
import player.PlayerState

internal fun PlayerState.toPlayerStateName(): String {
    // With no else branch, a new PlayerState value fails to compile until it is mapped here.
    return when (this) {
        PlayerState.STOPPED -> ConvivaMetadataKeys.stoppedState
        PlayerState.PLAYING -> ConvivaMetadataKeys.playingState
        PlayerState.BUFFERING -> ConvivaMetadataKeys.bufferingState
        PlayerState.PAUSED -> ConvivaMetadataKeys.pausedState
        PlayerState.UNKNOWN -> ConvivaMetadataKeys.unknownState
    }
}
