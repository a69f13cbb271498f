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
    data class OvpRequestMilestone(override val message: String = StringDecoder.decode(17917)) : EventError(message)

    /**
     * Error type with its own default message.
     */
    data class DrmMilestone(override val message: String = StringDecoder.decode(17866)) : EventError(message)

    /**
     * Error type with its own default message.
     */
    data class AdsRequestMilestone(override val message: String = StringDecoder.decode(18154)) : EventError(message)

    /**
     * Error type with its own default message.
     */
    data class PlayerEngineMilestone(override val message: String = StringDecoder.decode(18088)) : EventError(message)
}
