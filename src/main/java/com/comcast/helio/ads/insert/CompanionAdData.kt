package com.comcast.helio.ads.insert

import androidx.media3.common.Player

/**
 * The ads loader the player wrapper attaches to its player, so that the loader follows playback
 * of the ad periods it inserts.
 */
interface CompanionAdData {
    fun attachPlayer(player: Player)
}
