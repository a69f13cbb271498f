package app.error

import app.errors.PlayerError

/**
 * Interface for classes that determine error recovery strategies based on [PlayerException] instances.
 */
interface ErrorPredicate {
    /**
     * Checks if a specific [PlayerException] can be recovered from.
     */
    fun isRetryable(error: PlayerException): Boolean = false

    /**
     * Checks if a specific [PlayerException] can be ignored.
     */
    fun isIgnorable(error: PlayerException): Boolean = false

    /**
     * Checks if a [PlayerError] is a decoder failure, which the session may retry with another codec.
     */
    fun matchesCodecError(error: PlayerError): Boolean = false

    /**
     * Checks if a [PlayerError] is a decoder failure on SDR content.
     */
    fun matchesSdrCodecError(error: PlayerError): Boolean = false
}
