package timing

/**
 * The device clock.
 */
class SystemTimeProvider : TimeProvider, TimeRange {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** The clock as the SDK's TimeRange readers take it: the wall-clock time ... */
    override val startMs: Long get() = System.currentTimeMillis()

    /** ... and the time since boot, for durations. */
    override val endMs: Long get() = android.os.SystemClock.elapsedRealtime()
}
