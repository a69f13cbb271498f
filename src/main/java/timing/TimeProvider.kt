package timing

/**
 * Source of the current wall-clock time, bound in the SDK's injector so it can be replaced.
 */
interface TimeProvider {
    fun currentTimeMillis(): Long

    fun currentDate(): java.util.Date = java.util.Date(currentTimeMillis())
}
