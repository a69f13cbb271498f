package app.error

import app.errors.PlayerError

/**
 * General playback error.
 */
sealed interface PlayerError2 {
    /** Code representative of the error */
    val errorCode: String

    /**
     * The offset position in the player when this error occurred (if known).
     */
    val position: Long? get() = null


    /**
     * Converts this [PlayerError2] instance to a [PlayerError] instance, based on the type of this
     * instance.
     *
     * @return The [PlayerError] instance corresponding to this [PlayerError2] instance.
     */
    fun toCommonPlayerError(): PlayerError = when (this) {
        is PlayerException -> toCommonError()
        is HttpError -> PlayerError(errorCode = formattedCodeError)
        is WrappedPlayerError -> commonError
        is ServiceException -> toCommonError()
    }
}
