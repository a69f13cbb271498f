package ads3

/**
 * Data class representing a period event with timing and event data.
 *
 * @property periodId Identifier of the period
 * @property startTimeMs Start time of the period in milliseconds
 * @property durationMs Duration of the period in milliseconds
 * @property eventData Data of the event
 */
data class PeriodEvent(
    val periodId: String,
    val startTimeMs: Long,
    val durationMs: Long,
    val eventData: String
)
