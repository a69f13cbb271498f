/*
 * Suspending lookup of a player's position; both the player and the result are nullable.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider

import com.comcast.helio.api.HelioVideoEngine

interface PlayerPositionProvider {
    suspend fun obtainPlayerPosition(player: HelioVideoEngine?): Long?
}
