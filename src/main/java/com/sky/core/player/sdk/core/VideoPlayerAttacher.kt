/*
 * Declares how a VideoPlayerView and Activity, plus an optional LifecycleOwner defaulting to null,
 * yield a PlayerController wrapped in a Result, and exposes HardwareCapabilities as settings.
 */
package com.sky.core.player.sdk.core

import android.app.Activity
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import com.sky.core.player.sdk.playerController.PlayerController
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities

/**
 * The abstract API of the PlayerView
 */
public interface VideoPlayerAttacher {
    @MainThread
    public fun attach(
        videoPlayerView: VideoPlayerView,
        activity: Activity,
        lifecycle: LifecycleOwner? = null,
    ): Result<PlayerController>

    public val settings: HardwareCapabilities
}
