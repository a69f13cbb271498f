package startup

/**
 * One measured stage of video start-up: the timed group's name and how long it took, in milliseconds.
 */
data class VideoStartUpTime(val name: String, val durationMs: Long) {
    val label: String
        get() = name

    val duration: Long
        get() = durationMs
}
