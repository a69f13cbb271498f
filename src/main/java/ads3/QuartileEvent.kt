package ads3

/**
 * Quartile markers used for tracking playback progress.
 */
enum class QuartileEvent {
    /**
     * UNKNOWN is first, so its ordinal is 0 and the quartiles follow in playback order.
     */
    UNKNOWN,
    FIRST_QUARTILE,
    MID_POINT,
    THIRD_QUARTILE,
    VIEWED_TO_COMPLETION,
}
