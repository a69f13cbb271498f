/*
 * Pairs a player view with its activity; equality compares both fields.
 */
package com.sky.core.player.sdk.di

import android.app.Activity
import com.sky.core.player.sdk.ui.VideoPlayerView

public data class PlayerContext(
    val videoPlayerView: VideoPlayerView,
    val activity: Activity
)
