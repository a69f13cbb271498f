/*
 * Maps Media3 Player state integers to an enum with one constant per state.
 */
package com.comcast.helio.subscription

import androidx.media3.common.Player

enum class PlayerState(private val exoPlayerType: Int) {
    IDLE(Player.STATE_IDLE),
    BUFFERING(Player.STATE_BUFFERING),
    READY(Player.STATE_READY),
    ENDED(Player.STATE_ENDED);

    companion object {

        // Unknown player state values map to IDLE
        private val stateMap: Map<Int, PlayerState> by lazy {
            // This map is built on first lookup and keyed by each constant's Player code.
            values().associateBy { it.exoPlayerType }.withDefault { IDLE }
        }

        /**
         * getValue is required because plain get would return null for an unknown code instead of
         * the withDefault value.
         */
        @JvmStatic
        fun fromExoPlayerType(type: Int) = stateMap.getValue(type)
    }
}
