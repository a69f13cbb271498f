package ads3

/**
 * Enum representing the different types of ad breaks.
 *
 */
enum class AdBreakType {

    /**
     * Pre-roll ad break, before the content.
     */
    PreRoll,

    /**
     * Mid-roll ad break, in the middle of the content.
     */
    MidRoll,

    /**
     * Post-roll ad break, after the content.
     */
    PostRoll
}
