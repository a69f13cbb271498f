/*
 * Maps a player playback type, refined by an optional asset subtype, to one content category; each
 * category carries a fixed string in rawValue.
 */
package app.playback

import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType

enum class ContentType(val rawValue: String) {

    Vod("vod"),
    Live("live"),
    Linear("linear"),
    ExclusiveChannel("exclusiveChannel"),
    FullEpisodePlayer("fullEpisodePlayer"),
    Movie("movie"),
    ShortForm("shortform"),
    /**
     * The raw string here is "trailer", not a lowercased form of the constant name, so code that
     * matches on rawValue must use it.
     */
    Preview("trailer"),
    FullEventReplay("fullEventReplay");

    companion object {
        fun fromPlaybackType(
            playbackType: CommonPlaybackType,
            assetSubType: AssetMetadata.SubType?
        ): ContentType {
            // The when has no else branch and must name every playback type, so a newly added one
            // stops this from compiling until it is mapped here.
            return when (playbackType) {
                CommonPlaybackType.LiveStb -> {
                    // A null or any other subtype falls to Linear; for example, LiveStb with Movie
                    // yields Linear.
                    when (assetSubType) {
                        AssetMetadata.SubType.ExclusiveChannel -> ExclusiveChannel
                        else -> Linear
                    }
                }

                CommonPlaybackType.Linear -> {
                    when (assetSubType) {
                        AssetMetadata.SubType.ExclusiveChannel -> ExclusiveChannel
                        else -> Linear
                    }
                }

                // Vod and VodStb share this mapping, and a null subtype gives Vod.
                CommonPlaybackType.Vod -> {
                    when (assetSubType) {
                        AssetMetadata.SubType.Movie -> Movie
                        AssetMetadata.SubType.FullEpisodePlayer -> FullEpisodePlayer
                        else -> Vod
                    }
                }

                CommonPlaybackType.VodStb -> {
                    when (assetSubType) {
                        AssetMetadata.SubType.Movie -> Movie
                        AssetMetadata.SubType.FullEpisodePlayer -> FullEpisodePlayer
                        else -> Vod
                    }
                }

                CommonPlaybackType.Preview -> Preview
                CommonPlaybackType.Clip -> ShortForm
                CommonPlaybackType.SingleLiveEvent -> Live
                CommonPlaybackType.FullEventReplay -> FullEventReplay
                // Download ignores the subtype, so a downloaded movie still yields Vod.
                CommonPlaybackType.Download -> Vod
            }
        }
    }
}
