package ads3

/**
 * Enum class representing the rendering mode of the companion ad.
 *
 */
enum class CompanionRenderMode{
    /**
     * This Separate is a different constant from AdPlacementMode.Separate despite sharing the
     * name.
     */
    InStream,
    Separate
}
