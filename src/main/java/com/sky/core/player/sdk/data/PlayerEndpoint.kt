/*
 * Immutable pair of a base URL and a player name.
 */
package com.sky.core.player.sdk.data

data class PlayerEndpoint(val baseUrl: String, val playerName: String)
