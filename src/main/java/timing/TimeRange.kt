/*
 * Declares a span through its start and end times in milliseconds.
 */
package timing

interface TimeRange {
    val startMs: Long
    val endMs: Long
}
