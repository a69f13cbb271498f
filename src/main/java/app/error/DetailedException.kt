package app.error

/**
 * Custom [Exception] that accepts a [detailMessage].
 */
class DetailedException(msg: String) : Exception(msg) {
    /**
     * Holds the same text as the message, as a non-null String.
     */
    val detailMessage: String = msg
}
