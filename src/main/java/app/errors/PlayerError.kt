package app.errors

import strings.StringDecoder

/**
 * The exception message joins code and message with decoded separators; a null message appears as
 * "null".
 */
data class PlayerError(
    val code: String,
    override val message: String? = null,
    val isFatal: Boolean = true,
    val extendedStatus: String = StringDecoder.decode(5066),
    val diagnostics: Diagnostics? = null,
    override val cause: Throwable? = null
): Exception("${StringDecoder.decode(5064)}$code${StringDecoder.decode(5065)}$message", cause) {
    data class Diagnostics(
        val isTransient: Boolean,
        val isRecoverable: Boolean,
        val info: String
    )

    /** The [code] under the name PlayerException, ServiceException and WrappedPlayerError read. */
    val errorCode: String get() = code

    /** The [isFatal] flag under the name PlayerException reads. */
    val isFatalError: Boolean get() = isFatal

    /** The [extendedStatus] under the name PlayerException and WrappedPlayerError read. */
    val statusText: String get() = extendedStatus

    companion object {
        /**
         * Builds the error from the names app.error's classes pass (errorCode, isFatalError,
         * statusText); the same fields as the constructor.
         */
        operator fun invoke(
            errorCode: String,
            message: String? = null,
            isFatalError: Boolean = true,
            statusText: String = StringDecoder.decode(5066),
            diagnostics: Diagnostics? = null,
            cause: Throwable? = null
        ) = PlayerError(code = errorCode, message = message, isFatal = isFatalError, extendedStatus = statusText, diagnostics = diagnostics, cause = cause)
    }
}
