package com.sky.core.player.sdk.data

/**
 * A VOD session item that knows where its end credits start (in milliseconds), so a bookmark
 * inside the credits restarts the title; null when unknown.
 */
interface VodSessionItem {
    val startOfCredits: Long?
}
