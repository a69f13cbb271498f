package com.comcast.helio.api.player

/**
 * The VOD playback speed values of PlayerConfig.vodPlaybackSpeedConfiguration.
 */
class VodPlaybackSpeedConfiguration
