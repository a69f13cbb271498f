/*
 * Tests the Conviva add-on wrapped in MetadataTrackingAddon, with a recording tracker in place of
 * the analytics SDK and a fixed metadata provider built by a test updater. The updater is the path
 * from session events to metadata. createMetadata puts the asset's identifier in the stream
 * metadata, withDuration replaces the client metadata with the duration, and withPlayerError
 * installs the playback error the updater was built with. The tests compare the tracker's recorded
 * calls, in order, with what that metadata should produce. Each test instance has its own tracker,
 * and the error test clears it around every case.
 */
package com.sky.core.player.sdk.addon.conviva

import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import ads3.AdBreakData
import app.errors.PlayerError
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.metadata.BaseMetadataAddon
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon
import com.sky.core.player.sdk.addon.metadata.PlaybackMetadataUpdater
import conviva.metadata.ConvivaMetadataProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** The Conviva add-on behind its metadata wrapper: what it reports to the tracker, from the session's metadata. */
class ConvivaAddonTest {

    /**
     * A data class so the updater can copy it with one map or the error changed; every other
     * provider value is a fixed zero, empty map or null. The default content metadata,
     * player=test, is what the first test expects as player info.
     */
    private data class Metadata(
        override val contentMetadata: Map<String, Any> = mapOf("player" to "test"),
        override val streamMetadata: Map<String, Any?> = mapOf("asset" to "asset-1"),
        override val clientMetadata: Map<String, Any?> = emptyMap(),
        override val playbackError: ConvivaMetadataProvider.PlaybackError? = null,
    ) : ConvivaMetadataProvider {
        override val sessionMetadata: Map<String, Any?> = emptyMap()
        override val playbackType = CommonPlaybackType.Vod
        override val customTags: Map<String, Any>? = null
        override val deviceMetadata: Map<String, Any?> = emptyMap()
        override val timestamp = 0L
        override val droppedFrames = 0
        override val adsMetadata: Map<String, Any> = emptyMap()
        override val videoWidth = 0
        override val videoHeight = 0
        override val failover: ConvivaMetadataProvider.AdsFailover? = null
        override val playerInfo: Map<String, Any> = emptyMap()
        override val pendingEvent: Pair<ConvivaEvent, Map<String, Any?>>? = null
        override val bitrate = 0
        override val frameRate = 0
    }

    /**
     * The playback error that withPlayerError installs; null leaves the metadata with no error,
     * the case expected to report nothing.
     */
    private class Updater(private val error: ConvivaMetadataProvider.PlaybackError? = null) :
        PlaybackMetadataUpdater<ConvivaMetadataProvider> {
        /**
         * Ignores every argument but the asset, whose identifier becomes the stream metadata
         * expected in initializeContentInfo.
         */
        override fun createMetadata(
            sessionItem: PlaybackAsset,
            sessionOptions: AdsConfiguration?,
            userMetadata: SessionTrackingData?,
            prefetchStage: InitialisationState,
            remoteConfigData: CdnRouteInfo,
        ): ConvivaMetadataProvider = Metadata(streamMetadata = mapOf("asset" to sessionItem.identifier))

        /**
         * The cast accepts only metadata this updater created; the duration replaces the whole
         * client metadata map, which is expected back in setContentInfo.
         */
        override fun withDuration(metadata: ConvivaMetadataProvider, durationInMilliseconds: Long) =
            (metadata as Metadata).copy(clientMetadata = mapOf("duration" to durationInMilliseconds))

        /**
         * Uses the error given to the constructor, not the player error passed in; the player
         * error only triggers the update.
         */
        override fun withPlayerError(metadata: ConvivaMetadataProvider, error: PlayerError) =
            (metadata as Metadata).copy(playbackError = this.error)
    }

    /** Records the tracker calls in order, by name and argument. */
    private class RecordingTracker : ConvivaAnalyticsTracker {
        /**
         * Entries are (method name, argument); methods whose argument the tests don't compare
         * record null.
         */
        val calls = mutableListOf<Pair<String, Any?>>()
        private fun record(name: String, value: Any? = null) { calls += name to value }
        override fun initialize() = record("initialize")
        override fun startSession() = record("startSession")
        override fun endSession() = record("endSession")
        override fun setPlayerState(playerState: String) = record("setPlayerState", playerState)
        override fun reportDroppedFrames(droppedFrames: Int) = record("reportDroppedFrames", droppedFrames)
        override fun startPlayback() = record("startPlayback")
        override fun setPlayerMetricsProvider(provider: () -> Map<String, Any>) = record("setPlayerMetricsProvider")
        override fun setMetadata(key: String, value: Any?) = record("setMetadata", key to value)
        override fun reportAdBreakStart(adBreakData: AdBreakData) = record("reportAdBreakStart")
        override fun reportAdBreak(adBreakData: AdBreakData) = record("reportAdBreak")
        override fun reportAdEnd() = record("reportAdEnd")
        override fun reportAdSkipped() = record("reportAdSkipped")
        override fun reportPlaybackResumed() = record("reportPlaybackResumed")
        override fun sendCustomEvent(name: String, data: Map<String, Any?>) = record("sendCustomEvent", data)
        override fun setPlaybackPosition(positionMillis: Long) = record("setPlaybackPosition", positionMillis)
        override fun reportPlaybackPaused() = record("reportPlaybackPaused")
        /**
         * Keeps only the message; the data map is not recorded.
         */
        override fun reportError(message: String, data: Map<String, Any?>) = record("reportError", message)
        override fun setPlayerInfo(info: Map<String, Any>) = record("setPlayerInfo", info)
        override fun release() = record("release")
        override fun reportPlayerError(message: String, fatal: Boolean) = record("reportPlayerError", message to fatal)
        override fun setAdConfig(adConfigData: Map<String, Any>) = record("setAdConfig", adConfigData)
        override fun sendEvent(name: String, data: Map<String, Any?>) = record("sendEvent", data)
        override fun setContentInfo(info: Map<String, Any?>) = record("setContentInfo", info)
        override fun updatePosition(positionMillis: Long) = record("updatePosition", positionMillis)
        override fun initializeContentInfo(info: Map<String, Any?>) = record("initializeContentInfo", info)
        override fun reportAdStart(adData: Map<String, Any?>) = record("reportAdStart")
        override fun reportAdProgress(data: Map<String, Any?>) = record("reportAdProgress")
        override fun setBitrate(toKbps: Int) = record("setBitrate", toKbps)
    }

    private val tracker = RecordingTracker()

    @Suppress("UNCHECKED_CAST")
    private fun startedAddon(updater: Updater): MetadataTrackingAddon {
        // The buffering workaround runs on an Unconfined scope, so anything it launches starts on
        // the calling thread; it reports to the same tracker.
        val addon = ConvivaAddon(
            tracker,
            AudioTrackChangeInducedBufferingWorkaround(CoroutineScope(Dispatchers.Unconfined), tracker),
            updater,
            reportTimedMetadata = false,
        )
        val tracking = MetadataTrackingAddon(addon as BaseMetadataAddon<Any, PlaybackMetadataUpdater<Any>>)
        // Initialises for a VOD asset-1 and then starts the session; the tracker calls these two
        // steps make come before any call from the test's own step.
        tracking.initialise(PlaybackAsset("asset-1", CommonPlaybackType.Vod), remoteConfigData = CdnRouteInfo())
        tracking.sessionWillStart(null)
        return tracking
    }

    @Test
    fun theSessionIsReportedFromItsMetadata() {
        val tracking = startedAddon(Updater())
        // The duration change goes through withDuration, so its map with duration 90 000 ms should
        // reach the tracker as content info.
        tracking.onDurationChanged(90_000L)

        // The first five calls come from initialise and sessionWillStart; only the last comes from
        // the duration change.
        assertEquals(
            listOf(
                "initialize" to null,
                "setPlayerMetricsProvider" to null,
                "reportAdSkipped" to null,
                "setPlayerInfo" to mapOf("player" to "test"),
                "initializeContentInfo" to mapOf("asset" to "asset-1"),
                "setContentInfo" to mapOf("duration" to 90_000L),
            ),
            tracker.calls,
        )
    }

    @Test
    fun playerErrorsAreReportedUnlessMutedOrUnknown() {
        // A fatal player error; each case expects this same instance to be returned.
        val error = PlayerError("E1", "failed", isFatal = true)
        // Arguments kept as they stand; its message and the map code=E1 are what the reported case
        // expects, with the player error flagged fatal.
        val reported = ConvivaMetadataProvider.PlaybackError("failed", false, true, mapOf("code" to "E1"), null)
        // The same error with isMuted set, which is expected to produce no tracker calls.
        val muted = reported.copy(isMuted = true)

        // Each case pairs the updater's playback error with the calls expected after the native
        // error: none without an error, none when muted, and content info followed by the player
        // error otherwise.
        for ((playbackError, expected) in listOf(
            null to emptyList(),
            muted to emptyList(),
            reported to listOf("setContentInfo" to mapOf("code" to "E1"), "reportPlayerError" to ("failed" to true)),
        )) {
            tracker.calls.clear()
            val tracking = startedAddon(Updater(playbackError))
            // Drops the start-up calls, so only those caused by nativePlayerDidError are compared.
            tracker.calls.clear()

            // nativePlayerDidError must hand back the very error instance it received.
            assertSame(error, tracking.nativePlayerDidError(error))
            assertEquals(expected, tracker.calls)
        }
    }
}
