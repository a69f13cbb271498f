package com.sky.core.player.sdk.playerEngine.playerBase

// -1 marks a bitrate that is not known yet.
internal data class TrackBitrates(
    var audio: Int = -1,
    var video: Int = -1
) {

    /**
     * Only meaningful when hasBothBitrates() is true. Otherwise an unknown -1 is summed in, e.g.
     * 128000 + -1 = 127999.
     */
    val totalBitrate: Int
        get() = audio + video

    /**
     * Helper function to check if both video and audio bitrates are present.
     */
    fun hasBothBitrates(): Boolean {
        return video != -1 && audio != -1
    }

    // Track type 1 sets the audio bitrate, 2 the video bitrate; other types are rejected.
    fun setBitrate(type: Int, bitrate: Int): Boolean {
        when (type) {
            1 -> audio = bitrate
            2 -> video = bitrate
            else -> return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = audio.hashCode()
        result = 31 * result + video.hashCode()
        return result
    }
}
