package app.error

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
}
