package com.sky.core.player.sdk.core

import android.app.Activity
import androidx.annotation.j_2
import androidx.lifecycle.w_2
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities

/**
 * The abstract API of the PlayerView
 */
public interface VideoPlayerAttacher {
    /**
     * The last argument may be omitted and then defaults to null. The outcome is reported through
     * the returned Result.
     */
    @j_2
    public fun attach(
        videoPlayerView: VideoPlayerView,
        activity: Activity,
        lifecycle: w_2? = null,
    ): Result<Unit>

    public val settings: HardwareCapabilities
}
