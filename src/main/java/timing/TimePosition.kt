package timing

/**
 * A position on the stream's timeline, in milliseconds.
 */
data class TimePosition(val positionMs: Long)
