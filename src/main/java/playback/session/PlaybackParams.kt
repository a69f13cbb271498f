/*
 * Holds ad, CDN, player-dimension and playback-type values as an immutable data class, replacing
 * the generated toString with a hand-built one.
 */
package playback.session

import com.sky.core.player.addon.common.playout.CommonPlaybackType
import strings.StringDecoder

internal data class PlaybackParams(
    val adCompatibilityEncodingProfile: String?,
    val adServerContentId: String?,
    val cdnName: String,
    val playerDimensions: Pair<Int, Int>,
    val playbackType: CommonPlaybackType,
) {
    /**
     * Labels come from decoded string entries, and null ad fields print as "null".
     */
    override fun toString(): String {
        return StringDecoder.decode(656) + adCompatibilityEncodingProfile +
            StringDecoder.decode(657) + adServerContentId +
            StringDecoder.decode(658) + cdnName +
            StringDecoder.decode(659) + playerDimensions +
            StringDecoder.decode(660) + playbackType + ")"
    }
}
