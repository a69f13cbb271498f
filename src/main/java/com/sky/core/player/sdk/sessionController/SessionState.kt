/*
 * Lists the states of a playback session. fromPlayerState maps each PlaybackState to one of them,
 * and STOPPED becomes KILLED. WAITING_FOR_CONTENT and ERRORED are never returned by it. Because
 * the when has no else, a new PlaybackState constant stops compilation until it is mapped here.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.PlaybackState

enum class SessionState {
    WAITING_FOR_CONTENT,
    KILLED,
    ERRORED,
    PLAYING,
    PAUSED,
    REBUFFERING,
    FINISHED,
    SEEKING,
    LOADING;

    companion object {
        fun fromPlayerState(state: PlaybackState): SessionState {
            return when (state) {
                PlaybackState.FINISHED -> FINISHED
                PlaybackState.PAUSED -> PAUSED
                PlaybackState.PLAYING -> PLAYING
                PlaybackState.REBUFFERING -> REBUFFERING
                PlaybackState.SEEKING -> SEEKING
                PlaybackState.LOADING -> LOADING
                PlaybackState.STOPPED -> KILLED
            }
        }
    }
}
