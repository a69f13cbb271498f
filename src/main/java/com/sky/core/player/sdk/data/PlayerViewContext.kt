/*
 * Ties a player view to its hosting activity and an optional lifecycle, which defaults to null.
 */
package com.sky.core.player.sdk.data

import android.app.Activity
import androidx.lifecycle.Lifecycle
import com.sky.core.player.sdk.ui.VideoPlayerView

data class PlayerViewContext internal constructor(
    internal val videoPlayerView: VideoPlayerView,
    internal val activity: Activity,
    internal val lifecycle: Lifecycle? = null
)
