package com.comcast.helio.player.state

import androidx.media3.common.Player
import player2.PlayerView

abstract class PlayerState(
    /**
     * The current player that is in the foreground
     */
    open var activePlayer: PlayerView
) {

    /**
     * @return `true` if the current active player in a ready state
     */
    val isReady: Boolean get() = activePlayer.playbackState == Player.STATE_READY

    /**
     * @return Current active player [androidx.media3.common.Player] state
     */
    val playbackState: Int get() = activePlayer.playbackState

    /**
     * @return The current volume of the player
     */
    val volume: Float get() = activePlayer.volume

    /**
     * @param comparedPlayer The player to compare against
     *
     * @return `true` if it matches the currently active player
     */
    fun isActivePlayer(comparedPlayer: PlayerView): Boolean {
        // Identity check, so a different instance that compares equal is not treated as the active
        // player.
        return activePlayer === comparedPlayer
    }

    /**
     * Both implementations throw IllegalArgumentException when nextPlayer is already the active
     * player.
     */
    abstract fun switchPlayer(nextPlayer: PlayerView)

    /**
     * Sets the muted state of the active player
     *
     * @param playWhenReady the value passed on to the active player
     */
    fun setPlayWhenReady(playWhenReady: Boolean) {
        activePlayer.setMuted(playWhenReady)
    }

    /**
     * Sets the volume on the player
     *
     * @param volume The volume level to apply to the player
     */
    fun setVolume(volume: Float) {
        activePlayer.setVolume(volume)
    }
}
