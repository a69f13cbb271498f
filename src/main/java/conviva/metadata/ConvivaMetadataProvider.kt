package conviva.metadata

import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.conviva.ConvivaEvent

interface ConvivaMetadataProvider {

    /**
     * This is the only member with a default, so implementers that skip it report no ad metadata.
     * Unlike adsMetadata, its values may be null.
     */
    fun adMetadata(): Map<String, Any?> = emptyMap()

    fun clientMetadata(): Map<String, Any?>

    fun sessionMetadata(): Map<String, Any?>

    fun playbackError(): PlaybackError?

    fun playbackType(): CommonPlaybackType

    /**
     * The whole map may be null, but the values inside it may not be.
     */
    fun customTags(): Map<String, Any>?

    fun deviceMetadata(): Map<String, Any?>

    fun contentMetadata(): Map<String, Any>

    fun timestamp(): Long

    fun droppedFrames(): Int

    fun adsMetadata(): Map<String, Any>

    fun videoWidth(): Int

    fun videoHeight(): Int

    fun failover(): AdsFailover?

    fun playerInfo(): Map<String, Any>

    fun streamMetadata(): Map<String, Any?>

    /**
     * Either null or an event paired with its attribute map.
     */
    fun pendingEvent(): Pair<ConvivaEvent, Map<String, Any?>>?

    data class PlaybackError(
        val errorMsg: String,
        val isMuted: Boolean,
        val isFatal: Boolean,
        val errorMetadata: Map<String, Any>,
        val diagnostics: Diagnostics?,
    ) {
        data class Diagnostics(
            val isTransient: Boolean,
            val isRecoverable: Boolean,
            val info: String,
        )
    }

    data class AdsFailover(
        val errorMsg: String,
        val adsFailoverMetadata: Map<String, Any>,
    )
}
