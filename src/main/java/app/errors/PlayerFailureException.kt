/*
 * Exception whose message is a decoded prefix followed by the given message.
 */
package app.errors

import strings.StringDecoder

data class PlayerFailureException(
    override val message: String,
    override val cause: Throwable? = null
): Exception("${StringDecoder.decode(4957)}$message", cause)
