package app.error

import app.errors.PlayerError
import strings.StringDecoder

/**
 * A class that wraps a [PlayerError] instance, allowing for additional in-house properties to be added.
 *
 * This allows code to generate error objects that still conform to the public interface types
 * whilst allowing us to carry additional fields internally.
 */
data class WrappedPlayerError(
    private val commonPlayerError: PlayerError
) : PlayerError2 {

    /**
     * The error code of the wrapped PlayerError instance.
     */
    val errorCodeText = commonPlayerError.errorCode

    /**
     * Secondary [String] error code extracted from [commonPlayerError] status text.
     */
    val extendedStatusText = commonPlayerError.statusText

    /**
     * The wrapped PlayerError instance.
     */
    val commonError: PlayerError
        get() = commonPlayerError
    /**
     * A wrapped error carries no playback position, so this is always null.
     */
    override val position: Long?
        get() = null

    /**
     * Create a new [WrappedPlayerError] that delegates most of its functionality to
     * [commonPlayerError], whilst exposing any additional properties here.
     */
    constructor(errorCode: String, thirdPartyErrorCode: Int = -1) : this(
        PlayerError(
            errorCode = errorCode,
            statusText = thirdPartyErrorCode.toString()
        )
    )

    /**
     * Read from the wrapped error on each access, so it always equals errorCodeText.
     */
    override val errorCode: String
        get() = commonPlayerError.errorCode

    companion object {
        const val VERSION: Int = 0

        init {
            // Runs once when the class is initialised.
            StringDecoder.registerClass(WrappedPlayerError::class.java, 968)
        }
    }
}
