package com.comcast.helio.player.state

import com.comcast.helio.api.PlayerViewProvider
import player2.PlayerView
import strings.StringDecoder

/**
 * This class holds the single player information
 * that has an initial configuration
 */
internal class SinglePlayerState(
    videoViewProvider: PlayerViewProvider,

    /**
     * The current player that is in the foreground
     */
    activePlayer: PlayerView
) : PlayerState(activePlayer = activePlayer) {

    /**
     * The player that is in the foreground
     */
    private var currentPlayer: PlayerView = activePlayer

    init {
        // The initial player takes the overlay view as its surface, and each switch passes that
        // surface on to the next player.
        activePlayer.setVideoSurface(videoViewProvider.getOverlayView())
    }

    /**
     * Reads and writes go through currentPlayer, so isReady, volume and the setters in the base
     * class follow every switch.
     */
    override var activePlayer: PlayerView
        get() = currentPlayer
        set(value) {
            currentPlayer = value
        }

    /**
     * Creates a one time exchange of resources from the
     * active player to the nextPlayer as well as holding
     * the volume and display(for ads)
     *
     * @param nextPlayer The player to be switched to
     */
    override fun switchPlayer(nextPlayer: PlayerView) {
        // Switching to the player that is already active is rejected before any view or volume is
        // touched.
        if (isActivePlayer(nextPlayer))
            throw IllegalArgumentException(StringDecoder.decode(23398))

        val nextVideoSurface = run {
            currentPlayer.show()

            // The outgoing player must have a surface view, or this throws.
            val surfaceView = currentPlayer.getVideoSurfaceView()!!

            currentPlayer.hide()

            val captionView = currentPlayer.getCaptionView()

            currentPlayer.addView(captionView)

            captionView?.clearCues()

            nextPlayer.removeView(captionView)

            surfaceView
        }

        // The volume is read before it is zeroed, so the incoming player can take over the level
        // the user had.
        val activePlayerVolume = currentPlayer.volume.also {
            currentPlayer.let { activePlayer ->
                activePlayer.setVolume(0F)
            }
        }

        // The outgoing player's surface is handed to the incoming player.
        nextPlayer.setVideoSurface(nextVideoSurface)

        nextPlayer.setVolume(activePlayerVolume)

        nextPlayer.setMuted(true)

        // From here currentPlayer is nextPlayer, so the reset below acts on the incoming player.
        activePlayer = nextPlayer

        currentPlayer.reset()
    }
}
