package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdData
import app.errors.PlayerError
import strings.StringDecoder

/**
 * Receives advert events and parsing errors which may have to be reported as ad insertion exceptions.
 */
interface AdInsertionErrorDispatcher {

    /**
     * Every callback has an empty default body, so an implementation overrides only the events it
     * reports on.
     */
    fun onAdBreakStarted(adBreak: AdBreakData?) {}

    fun onAdDataReceived(adBreaks: List<AdBreakData>) {}

    fun onAdvertError(error: PlayerError, advert: AdData?, adBreak: AdBreakData?) {}

    fun onAdvertStarted(advert: AdData?, adBreak: AdBreakData?) {}

    fun onParsingError(e: Exception, message: String = StringDecoder.decode(2084)) {}

    fun onSessionRelease() {}
}
