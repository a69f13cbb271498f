package ads3

/**
 * Reasons for obstructing ads or video content.
 */
enum class ObstructionReason {
   VIDEO_CONTROLS,
   CLOSE_AD,
   NOT_VISIBLE,
   /**
    * OTHER covers any reason the three specific values do not.
    */
   OTHER,
}
