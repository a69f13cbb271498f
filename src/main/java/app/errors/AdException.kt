/*
 * Exception for ad failures tagged with an ErrorType; toString joins the class's simple name, type
 * and message.
 */
package app.errors

import ads3.AdBreakData
import ads3.AdData
import strings.StringDecoder

class AdException(
    val type: ErrorType,
    override val message: String?,
    advert: AdData? = null,
    adBreak: AdBreakData? = null,
    override val cause: Throwable? = null,
) : Exception(message, cause) {

    enum class ErrorType {
        IntialisationError,
        NetworkError,
        FailedToParseAdvert,
        NoAdvertsReturned,
        IncorrectMediaFormat
    }

    override fun toString(): String {
        // One decoded separator goes between all three parts; a null message prints as "null".
        val separator = StringDecoder.decode(4954)
        return AdException::class.simpleName + separator + type + separator + message
    }
}
