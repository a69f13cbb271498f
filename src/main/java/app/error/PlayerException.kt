package app.error

import android.media.MediaCodec
import app.errors.PlayerError
import strings.StringDecoder

/**
 * [Exception] class that represents an error thrown by the player component.
 *
 * This class is an extension of the [Exception] class that is specific to the player component.
 * It can be used to represent errors that occur in the player, and can be thrown when such errors
 * occur.
 * Also provides information relating to the error such as:
 * @property code error code [String]
 * @property message error [String]
 * @property isFatal fatal flag [Boolean]
 * @property extendedStatus error [String]
 * @property lastKnownPosition error position [Long]
 */
class PlayerException(
    /** The error code (for serialization) */
    val code: String,
    /** The human-readable message of the error (for serialization) */
    override val message: String? = null,

    /**
     * Flag indicating whether the error is fatal.
     *
     * A fatal error is one that disrupts the current playback and cannot be
     * bypassed.
     */
    val isFatal: Boolean = true,

    /**
     * Extended status message.
     *
     * This is additional diagnostic text that may be surfaced for debugging.
     */
    val extendedStatus: String = StringDecoder.decode(7293),

    /**
     * The offset position in the player when this error occurred (if known).
     */
    val lastKnownPosition: Long? = null,

    /** The underlying cause of this error, if any */
    override val cause: Throwable? = null
) : Exception(message, cause),
    PlayerError2 {

    /** If this exception wraps a codec exception, this value represents its [CodecErrorDetails] */
    val codecInfo: CodecErrorDetails? = (cause as? MediaCodec.CodecException)?.let { c ->
        c.run {
            // Captured once at construction, and only when the cause is a
            // MediaCodec.CodecException. Any other cause, or none, leaves this null.
            CodecErrorDetails(
                isTransient,
                isRecoverable,
                diagnosticInfo
            )
        }
    }

    /**
     * Converts a [PlayerError] into a [PlayerException].
     */
    constructor(commonPlayerError: PlayerError) : this(
        code = commonPlayerError.errorCode,
        message = commonPlayerError.message,
        isFatal = commonPlayerError.isFatalError,
        extendedStatus = commonPlayerError.statusText,
        cause = commonPlayerError.cause
    )

    /**
     * Alias to [lastKnownPosition]
     */
    override val position: Long?
        get() = lastKnownPosition

    /**
     * Alias to [code]
     */
    override val errorCode: String
        get() = code

    /**
     * Converts this [PlayerException] into a [PlayerError] instance.
     *
     * @return a [PlayerError] instance.
     */
    fun toCommonError(): PlayerError {
        // lastKnownPosition is not carried over, so converting back through the PlayerError
        // constructor leaves the position null.
        return PlayerError(
            errorCode = errorCode,
            message = message,
            isFatalError = isFatal,
            statusText = extendedStatus,
            diagnostics = codecInfo?.run {
                // Maps the codec details field for field. It is null when the cause was not a
                // codec exception.
                PlayerError.Diagnostics(
                    isTransient,
                    isRecoverable,
                    info
                )
            },
            cause = cause
        )
    }

    /**
     * Equality comparison with other [PlayerException] instances
     */
    override fun equals(other: Any?): Boolean {
        // Same reference means equal, without comparing fields.
        if (this === other) return true
        // Requires the exact class, so a null or any other type is never equal.
        if (other?.javaClass != PlayerException::class.java) return false

        other as PlayerException
        // Compares the same seven fields that hashCode combines. Add any new field to both, or
        // equal objects could hash differently.
        return !(errorCode != other.errorCode || message != other.message
                || isFatal != other.isFatal || extendedStatus != other.extendedStatus ||
                lastKnownPosition != other.lastKnownPosition || codecInfo != other.codecInfo ||
                cause != other.cause)
    }

    /**
     * Value to be used when generating a hash code of this [PlayerException].
     *
     * @return hash code value [Int]
     */
    override fun hashCode(): Int {
        // Each step multiplies by 31 before adding. For example, with h1 and h2 the result after
        // two steps is 31*h1 + h2.
        var result = errorCode.hashCode()
        // Null fields contribute 0.
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + isFatal.hashCode()
        result = 31 * result + extendedStatus.hashCode()
        result = 31 * result + (lastKnownPosition?.hashCode() ?: 0)
        result = 31 * result + (cause?.hashCode() ?: 0)
        result = 31 * result + (codecInfo?.hashCode() ?: 0)
        return result
    }

    /**
     * Helper class to carry the details of a wrapped [MediaCodec.CodecException].
     */
    data class CodecErrorDetails(
        val isTransient: Boolean, val isRecoverable: Boolean, val info: String
    )
}
