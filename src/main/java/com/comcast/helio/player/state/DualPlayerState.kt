package com.comcast.helio.player.state

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.comcast.helio.api.PlayerViewProvider
import player2.PlayerView
import strings.StringDecoder

/**
 * This class contains a state for a dual player and provides
 * the functionality needed in syncing the two instances.
 */
internal class DualPlayerState(
    videoViewProvider: PlayerViewProvider,

    /**
     * The content [PlayerView] bound to the main content view of the player
     */
    private val mainContentPlayer: PlayerView,

    /**
     * The content [PlayerView] bound to the ad content view of the player
     */
    private val adContentPlayer: PlayerView
) : PlayerState(activePlayer = mainContentPlayer) {

    /**
     * Assigned in init, so it is always set before any switch.
     */
    private var placeholderView: View

    init {
        val videoSurfaceView = videoViewProvider.getOverlayView()
        mainContentPlayer.setVideoSurface(videoSurfaceView)
        // The placeholder sits under the same parent as the main overlay view.
        placeholderView = findOrCreatePlaceholder(videoSurfaceView)

        // Bind the ad player to its own surface, shown but collapsed until an ad plays
        val adVideoSurfaceView = videoViewProvider.getSurfaceView()!!
        adContentPlayer.setVideoSurface(adVideoSurfaceView)
        adContentPlayer.show()
        // A 0x0 size keeps the ad surface shown but takes up no space until an ad plays.
        adVideoSurfaceView.resizeView(0, 0, margin = 0)
    }

    /**
     * Finds an existing placeholder view or creates a new one
     * as a sibling to the provided view.
     */
    private fun findOrCreatePlaceholder(view: View): View {
        // The view must already be attached to a ViewGroup parent, or the cast throws.
        val parent = view.parent as ViewGroup
        val placeholderTag = StringDecoder.decode(23384)
        // A placeholder found by tag is reused, so building this state again adds no second
        // placeholder.
        var placeholder = parent.findViewWithTag<View>(placeholderTag)
        if (placeholder == null) {
            placeholder = View(view.context).apply {
                setBackgroundColor(PLACEHOLDER_COLOR)
                visibility = View.GONE
                tag = placeholderTag
            }
            val index = parent.indexOfChild(view)
            // -1 is MATCH_PARENT, so the placeholder fills the parent in both dimensions.
            parent.addView(placeholder, index + 1, ViewGroup.LayoutParams(-1, -1))
        }
        return placeholder
    }

    /**
     * Resizes a view with the given width, height and margin.
     */
    private fun View.resizeView(width: Int, height: Int, margin: Int) {
        // The view must already have MarginLayoutParams, or the cast throws.
        val lp = layoutParams as ViewGroup.MarginLayoutParams
        lp.width = width
        lp.height = height
        lp.setMargins(margin, margin, margin, margin)
        // Assigning layoutParams again requests a new layout, so the size change takes effect.
        layoutParams = lp
    }

    /**
     * Switches between the main content player view and the ad content player view.
     */
    override fun switchPlayer(nextPlayer: PlayerView) {
        if (isActivePlayer(nextPlayer))
            throw IllegalArgumentException(StringDecoder.decode(23387))

        activePlayer.show()

        // Both players must have a surface view, or this throws before any state changes.
        val activeViewSurface = activePlayer.getVideoSurfaceView()!!
        val nextViewSurface = nextPlayer.getVideoSurfaceView()!!

        val captionView = activePlayer.getCaptionView()

        activePlayer.addView(captionView)

        captionView?.clearCues()

        nextPlayer.removeView(captionView)

        // The volume is captured before it is zeroed, so it can be carried over to the incoming
        // player.
        val activePlayerVolume = activePlayer.volume

        activePlayer.setVolume(0F)

        // When leaving an ad, the placeholder is hidden, the ad surface collapses to 0x0 and the
        // main surface fills the parent again.
        if (activePlayer == adContentPlayer) {

            placeholderView.visibility = View.GONE

            activeViewSurface.resizeView(0, 0, margin = 0)

            nextViewSurface.resizeView(-1, -1, margin = 0)
        }

        // When entering an ad, the ad surface fills the parent with a 1 pixel margin, and the main
        // surface is kept at 1x1 rather than 0x0.
        if (nextPlayer == adContentPlayer) {

            placeholderView.visibility = View.VISIBLE

            nextViewSurface.resizeView(-1, -1, margin = 1)

            activeViewSurface.resizeView(1, 1, margin = 0)
        }

        // Sync the volume to the incoming player
        nextPlayer.setVolume(activePlayerVolume)
        nextPlayer.setMuted(true)

        // The reset acts on the incoming player because it is already the active one at this
        // point.
        activePlayer = nextPlayer
        activePlayer.reset()
    }

    private companion object {
        init {
            // This runs when the class is first used, so the register call comes before any decode
            // call in this class.
            StringDecoder.register(DualPlayerState::class.java, 719)
        }

        /**
         * Black with alpha 254 of 255, so it is not fully opaque.
         */
        val PLACEHOLDER_COLOR = Color.argb(254, 0, 0, 0)
    }
}
