/*
 * Playback phases, from stopped through loading, seeking and finished.
 */
package com.sky.core.player.sdk.common

enum class PlaybackState() {
    STOPPED,
    PLAYING,
    PAUSED,
    REBUFFERING,
    FINISHED,
    SEEKING,
    LOADING,
}
