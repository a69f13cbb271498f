package ads3

/**
 * Represents a media file that can be used for rendering.
 */
data class MediaFile(
    /**
     * URI of the media file.
     */
    val uri: String,
    
    /**
     * MIME type of the media file.
     */
    val type: String,
    
    /**
     * Width of the media file.
     */
    val width: Int,
    
    /**
     * Height of the media file.
     */
    val height: Int
)
