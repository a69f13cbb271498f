package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.common.PlaybackState

/**
 * Forwards a playback state to [PlayerEngineItemImpl.setPlayerState].
 */
internal class PlayoutStateHandler(private val engine: PlayerEngineItemImpl) :
    (PlaybackState) -> Unit by { playbackState ->
        engine.playerState = playbackState
    }
