package startup

/**
 * One measured step of a session's video start-up: the step's name and how long it took, in
 * milliseconds. The SDK's timed groups become these (TimedGroup.toGroupDuration) and the add-ons
 * receive the list through onSessionVideoStartUpTimeGathered; some read the step as label and
 * duration.
 */
data class VideoStartUpTime(val name: String, val durationMs: Long) {
    val label: String get() = name

    val duration: Long get() = durationMs
}
