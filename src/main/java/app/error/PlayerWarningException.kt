package app.error

import app.errors.PlayerFailureException

/**
 * [Exception] class that represents a warning thrown by the player component.
 *
 * This class is an extension of the [Exception] class that is specific to the player component.
 * It can be used to represent errors that occur in the player, and can be thrown when such errors
 * occur.
 */
class PlayerWarningException(
    /**
     * The human-readable message of the warning (for serialization).
     */

    override val message: String,
    /**
     * The error that caused the warning (for serialization).
     */

    override val cause: Throwable? = null,
) : Exception(message, cause) {

    /**
     * Converts a [PlayerFailureException] into a [PlayerWarningException].
     */
    constructor(commonPlayerWarning: PlayerFailureException) : this(
        message = commonPlayerWarning.message,
        cause = commonPlayerWarning.cause
    )

    /**
     * Converts this [PlayerWarningException] into a [PlayerFailureException] instance.
     *
     * @return a [PlayerFailureException] instance.
     */
    fun toCommonWarning(): PlayerFailureException = PlayerFailureException(
        message = message, cause = cause
    )
}
