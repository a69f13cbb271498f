package com.comcast.helio.subscription

import androidx.media3.common.PlaybackException

/**
 * Event indicating an exception during Media3 ExoPlayer playback processing.
 */
class PlaybackExceptionEvent(exception: PlaybackException) : PlayerErrorInfo(exception)
