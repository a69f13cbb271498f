package app.playback

/**
 * Reason a particular track was selected.
 */
enum class SelectionReason {
    /**
     * Initial selection.
     */
    Initial,

    /**
     * Selected adaptively.
     */
    Adaptive,

    /**
     * Selected for some other reason.
     */
    Other
}
