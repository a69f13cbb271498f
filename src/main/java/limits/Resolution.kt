package limits

/**
 * A video resolution in pixels.
 */
data class Resolution(val width: Int, val height: Int)
