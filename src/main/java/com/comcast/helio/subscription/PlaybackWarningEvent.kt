/*
 * Warning event that passes its exception to PlayerErrorInfo, like the error event.
 */
package com.comcast.helio.subscription

class PlaybackWarningEvent(exception: Exception) :
    PlayerErrorInfo(exception)
