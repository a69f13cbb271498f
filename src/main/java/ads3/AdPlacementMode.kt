package ads3

/**
 * AdPlacementMode specifies how ads are placed during content playback.
 */
enum class AdPlacementMode {
    /**
     * Only two modes exist; a `when` expression over this enum must handle both.
     */
    Main,
    Separate
}
