package app.playback

/**
 * Enum class to tell which type of AdInsertionServer is used.
 */
enum class AdInsertionServer {
    RalneTix,
    YoSpace;

    /**
     * @return A string representation of the enum type.
     */
    fun getApiName(): String {
        // The when has no else, so every new constant needs its own name here.
        return when (this) {
            RalneTix -> "ralnetix"
            YoSpace -> "yospace"
        }
    }
}
