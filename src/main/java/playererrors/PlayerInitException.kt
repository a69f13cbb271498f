package playererrors

/**
 * Thrown when the player cannot be set up for a playout; [errorMessage] says why, when known.
 */
class PlayerInitException(val errorMessage: String? = null, cause: Throwable? = null) :
    Exception(errorMessage, cause)
