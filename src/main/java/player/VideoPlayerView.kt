package player

import android.view.View
import android.view.ViewGroup
import com.comcast.helio.api.PlayerViewProvider
import com.sky.core.player.sdk.ui.VideoSizeMode

/**
 * The view an engine item plays into (the SDK's com.sky.core.player.sdk.ui.VideoPlayerView): it
 * makes the video container and overlays the engine renders into, and holds the debug view.
 */
interface VideoPlayerView {
    fun getView(): View?

    /** Clears the container and shows the buffering view; returns the container. */
    fun createView(isProtectedContent: Boolean, requestPlayerAnimation: Boolean): View

    /** The debug statistics view, inflated on first use. */
    fun getDebugViewView(): View?

    fun getVideoContainer(): ViewGroup

    fun setVideoSizeMode(videoSizeMode: VideoSizeMode)

    /** Makes the views for a new playback and hands them to the engine as a [PlayerViewProvider]. */
    fun createPlayerViews(
        isProtectedContent: Boolean,
        requestPlayerAnimation: Boolean,
        hasSecondaryOverlay: Boolean
    ): PlayerViewProvider
}
