/*
 * Declares what a Conviva integration can read from the player. This includes metadata maps for
 * client, session, device, content, stream and ads, the current playback error and ad failover,
 * playback figures such as dropped frames, video size, bitrate and frame rate, and an optional
 * pending event. Only adMetadata has a default; every other property must be supplied by the
 * implementer.
 */
package conviva.metadata

import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.conviva.ConvivaEvent

interface ConvivaMetadataProvider {

    /**
     * Implementers that have no ad data inherit an empty map here.
     */
    val adMetadata: Map<String, Any?> get() = emptyMap()

    val clientMetadata: Map<String, Any?>

    val sessionMetadata: Map<String, Any?>

    val playbackError: PlaybackError?

    val playbackType: CommonPlaybackType

    val customTags: Map<String, Any>?

    val deviceMetadata: Map<String, Any?>

    val contentMetadata: Map<String, Any>

    val timestamp: Long

    val droppedFrames: Int

    val adsMetadata: Map<String, Any>

    val videoWidth: Int

    val videoHeight: Int

    val failover: AdsFailover?

    val playerInfo: Map<String, Any>

    val streamMetadata: Map<String, Any?>

    val pendingEvent: Pair<ConvivaEvent, Map<String, Any?>>?

    /** The bitrate to report, in kbps. */
    val bitrate: Int

    /** The frame rate to report. */
    val frameRate: Int

    /**
     * As a data class, two errors with equal fields compare equal; diagnostics is nullable and may
     * be absent.
     */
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
