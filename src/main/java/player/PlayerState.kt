package player

/**
 * The player's state as the add-ons hear it; Conviva maps each one to its player-state name.
 */
enum class PlayerState {
    STOPPED,
    PLAYING,
    BUFFERING,
    PAUSED,
    UNKNOWN
}
