@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")

package com.sky.core.player.sdk.core

import androidx.annotation.MainThread
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.playerEngine.playerBase.Player
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities

/**
 * PlayerEngineSDKImpl implements this by resolving both the engine and the capabilities from its
 * DI container on each call.
 */
interface PlayerEngineSDK {
    @MainThread
    /**
     * Creates a player engine for the given view.
     * @param videoPlayerView The view on which you want the video to play
     * @param playbackType The playbackType of the video
     * @param getCustomPlayerCapabilities Maps the SDK's capabilities to the ones to use for this device.
     *                                    If not given, the SDK uses its own capabilities.
     * */
    fun createPlayerEngine(
        videoPlayerView: VideoPlayerView,
        playbackType: PlaybackType,
        getCustomPlayerCapabilities: ((HardwareCapabilities) -> HardwareCapabilities)? = null
    ): Player

    /**
     * Returns the HardwareCapabilities of the device.
     */

    fun getPlayerCapabilities(): HardwareCapabilities
}
