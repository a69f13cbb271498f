package errors

/**
 * Thrown by the SDK's entry points when they are used in a state that does not allow it; tag names
 * the part that threw.
 */
class PlayerException(
    val tag: String,
    override val message: String
) : RuntimeException(message)
