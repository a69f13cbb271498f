package app.playback

/**
 * Enum class to tell which type of video stream is used.
 */
enum class VideoStreamType {
    /**
     * The VSF stream type.
     */
    VSF,
    /**
     * The VPF stream type.
     */
    VPF
}
