package app.state

/**
 * Three-state logic: on / off / indeterminate.
 */
enum class TriState {
    On,
    Off,
    /**
     * No Boolean maps here; fromBoolean never produces it.
     */
    Indeterminate,
}
