/*
 * Declares the controls the plugin calls on a player: lifecycle, picture-in-picture exit,
 * orientation, subtitle tracks, seeking and reading the position. CvsdkVideoPlayer implements
 * these over a CoreSDK session.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.player

import com.welravel.skystore.ui.plugins.videoplayercvsdk.PlayerOrientation

internal interface PlayerControls {
    fun release()

    fun pause()

    fun stop()

    fun resume()

    fun suspend()

    val playbackPosition: Long

    fun onPipExit()

    fun onOrientationChanged(orientation: PlayerOrientation)

    fun selectTrack(id: Long)

    fun deselectTrack(id: Long)

    fun seekTo(positionInMillis: Long)
}
