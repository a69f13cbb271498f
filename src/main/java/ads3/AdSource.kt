package ads3

/**
 * Enum class representing the source of ads that can be inserted in the video stream.
 *
 */
enum class AdSource {

    /**
     * Freewheel ad source.
     */
    Freewheel,

    /**
     * RalneTix ad source.
     */
    RalneTix,

    /** VAM ad source. */
    VAM
}
