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
}
