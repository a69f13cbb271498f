package com.sky.core.player.sdk.data

/**
 * The options of one session (prefetch or playback): the player configuration that the OVP
 * session handler's startSession and the session controllers take as their session options.
 */
typealias SessionOptions = PlayerConfiguration
