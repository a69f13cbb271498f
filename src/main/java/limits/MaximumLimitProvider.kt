package limits

/**
 * Gives the current caps on the video tracks the player may choose: a bitrate in bits per second
 * and a resolution; null means no cap.
 */
interface MaximumLimitProvider {
    fun getMaximumBitrate(): Int?

    fun getMaximumResolution(): Resolution?
}
