/*
 * Turns advert lifecycle callbacks and parsing failures into AdException reports for the
 * AddonCallbacks obtained from the injector. Each callback runs a check that returns an error type
 * and message, or null when nothing is wrong. Only a non-null result reaches
 * reportAdInsertionError, which wraps it in an AdException and passes it to
 * onAdInsertionException. The preferred media type is the only setting, and nothing is stored
 * between calls, so the callbacks may arrive in any order.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdData
import app.errors.AdException
import app.errors.PlayerError
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.sdk.addon.networkLayer.NetworkException
import org.kodein.di.direct
import org.kodein.di.instanceOrNull
import strings.StringDecoder
import java.lang.ref.WeakReference

/**
 * Reports ad insertion exceptions to the addon notification delegate, adding the
 * [AdData] and the [AdBreakData] where they are known.
 */
internal class AdInsertionErrorDispatcherImpl(
    val preferredMediaType: String,
    injector: CommonDi,
) : AdInsertionErrorDispatcher {

    /**
     * Resolved once, at construction. It is null when the container has no binding, and get()
     * returns null once the callbacks have been collected; in either case reports are dropped
     * without any error.
     */
    private val addonNotificationDelegate: WeakReference<out AddonCallbacks>? =
        injector.di.direct.instanceOrNull()

    /**
     * Only an empty list is reported, as NoAdvertsReturned; any non-empty list passes, whatever
     * its breaks contain.
     */
    private fun List<AdBreakData>.getErrorDetailsOrNull(): Pair<AdException.ErrorType, String>? = when {
        this.isEmpty() -> AdException.ErrorType.NoAdvertsReturned to StringDecoder.decode(12949)
        else -> null
    }

    /**
     * A missing break and a break with no ads both give NoAdvertsReturned, but with different
     * messages.
     */
    private fun AdBreakData?.getErrorDetailsOrNull(): Pair<AdException.ErrorType, String>? {
        return when {
            this == null -> AdException.ErrorType.NoAdvertsReturned to StringDecoder.decode(12944)
            this.ads.isEmpty() -> AdException.ErrorType.NoAdvertsReturned to StringDecoder.decode(12945)
            else -> null
        }
    }

    private fun AdData?.getErrorDetailsOrNull(): Pair<AdException.ErrorType, String>? = when {
        this == null -> AdException.ErrorType.NoAdvertsReturned to StringDecoder.decode(12946)
        // A null streamFormat makes the comparison null rather than false, so it passes. Otherwise
        // case is ignored: hls against HLS passes, while dash against HLS gives
        // IncorrectMediaFormat with both formats in the message.
        streamFormat?.equals(preferredMediaType, ignoreCase = true) == false ->
            AdException.ErrorType.IncorrectMediaFormat to "${StringDecoder.decode(12947)}$streamFormat${StringDecoder.decode(12948)}$preferredMediaType"
        else -> null
    }

    /**
     * When statusText is neither null nor empty, returns it behind a decoded prefix; otherwise
     * returns a decoded fallback.
     */
    private fun getExtendedStatusOrEmpty(error: PlayerError): String {

        val optionalStatus = error.statusText.takeIf { !it.isNullOrEmpty() }?.let {
            StringDecoder.decode(12950) + it
        }

        return optionalStatus ?: StringDecoder.decode(12951)
    }

    private fun reportAdInsertionError(
        insertionExceptionType: AdException.ErrorType,
        message: String,
        advert: AdData? = null,
        adBreak: AdBreakData? = null,
    ) {
        addonNotificationDelegate?.get()?.onAdInsertionException(
            AdException(
                type = insertionExceptionType,
                message = message,
                advert = advert,
                adBreak = adBreak,
            ),
        )
    }

    /**
     * Only these exception kinds are reported. Any other exception maps to null, and
     * onParsingError ignores it.
     */
    private fun toAdInsertionException(e: Exception) =
        when (e) {
            is NetworkException -> AdException.ErrorType.NetworkError

            is NoSuchElementException,
            is IllegalArgumentException,
            -> AdException.ErrorType.FailedToParseAdvert

            else -> null
        }

    private fun toAdInsertionExceptionType(
        errorCode: String,
    ): AdException.ErrorType? = null

    override fun onAdBreakStarted(adBreak: AdBreakData?) {
        adBreak.getErrorDetailsOrNull()?.let { (errorType, message) ->
            reportAdInsertionError(errorType, message, adBreak = adBreak)
        }
    }

    override fun onAdDataReceived(adBreaks: List<AdBreakData>) {
        adBreaks.getErrorDetailsOrNull()?.let { (errorType, message) ->
            reportAdInsertionError(errorType, message)
        }
    }

    override fun onAdvertError(error: PlayerError, advert: AdData?, adBreak: AdBreakData?) {
        toAdInsertionExceptionType(error.errorCode)?.let {
            reportAdInsertionError(it, error.message + getExtendedStatusOrEmpty(error), advert, adBreak)
        }
    }

    override fun onAdvertStarted(advert: AdData?, adBreak: AdBreakData?) {
        advert.getErrorDetailsOrNull()?.let { (errorType, message) ->
            reportAdInsertionError(errorType, message, advert = advert, adBreak = adBreak)
        }
    }

    /**
     * The report has no advert or break. Its message is the exception message, then a decoded
     * separator, then the given message.
     */
    override fun onParsingError(e: Exception, message: String) {
        toAdInsertionException(e)?.let {
            reportAdInsertionError(
                insertionExceptionType = it,
                message = e.message.plus(StringDecoder.decode(12956) + message),
            )
        }
    }

    /**
     * Reports an initialisation error on every release, whatever happened during the session.
     */
    override fun onSessionRelease() {
        reportAdInsertionError(AdException.ErrorType.IntialisationError, StringDecoder.decode(12957))
    }
}
