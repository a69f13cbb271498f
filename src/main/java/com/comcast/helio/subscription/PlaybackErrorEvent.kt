/*
 * Error event that passes its exception to PlayerErrorInfo for playback failures.
 */
package com.comcast.helio.subscription

class PlaybackErrorEvent(exception: Exception) :
    PlayerErrorInfo(exception)
