/*
 * Illegal-state exception whose message is a data-class property, so instances with equal messages
 * compare equal.
 */
package app.error

data class IllegalPlayerStateException(
    override val message: String
) : IllegalStateException(message)
