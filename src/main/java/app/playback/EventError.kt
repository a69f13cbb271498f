package app.playback

import strings.StringDecoder

/**
 * Sealed class containing the error types.
 *
 * @property message the error message.
 */
sealed class EventError(open val message: String) {
    /**
     * Error type with its own default message.
     */
    data class First(override val message: String = StringDecoder.decode(17917)) : EventError(message)

    /**
     * Error type with its own default message.
     */
    data class Second(override val message: String = StringDecoder.decode(17866)) : EventError(message)

    /**
     * Error type with its own default message.
     */
    data class Third(override val message: String = StringDecoder.decode(18154)) : EventError(message)

    /**
     * Error type with its own default message.
     */
    data class Fourth(override val message: String = StringDecoder.decode(18088)) : EventError(message)
}
