package app.playback

/**
 * Enum class to tell which type of adProvider is used for ad playback
 */
enum class AdProvider {
    /**
     * The Adobe ad provider.
     */
    Adobe,
    /**
     * The Freewheel ad provider.
     */
    Freewheel
}
