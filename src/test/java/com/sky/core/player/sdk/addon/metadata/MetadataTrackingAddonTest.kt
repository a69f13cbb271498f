/*
 * Uses a fake updater and a recording add-on to show when the metadata changes relative to when an
 * event reaches the add-on. The wrapper first runs the matching updater transition and stores the
 * result, and only then forwards the event. The add-on therefore already sees the new value. When
 * a transition throws, the exception reaches the caller, the stored metadata stays as it was, and
 * the add-on is not called.
 */
package com.sky.core.player.sdk.addon.metadata

import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** A metadata add-on behind its tracking wrapper: events advance its metadata before they reach it. */
class MetadataTrackingAddonTest {

    /**
     * A data class, so assertEquals compares the asset id, durations and user agent field by
     * field.
     */
    private data class Meta(val assetId: String, val durations: List<Long> = emptyList(), val userAgent: String? = null)

    private class Updater(private val failOnDuration: Boolean = false) : PlaybackMetadataUpdater<Meta> {
        override fun createMetadata(
            sessionItem: PlaybackAsset,
            sessionOptions: AdsConfiguration?,
            userMetadata: SessionTrackingData?,
            prefetchStage: InitialisationState,
            remoteConfigData: CdnRouteInfo,
        ) = Meta(sessionItem.identifier)

        /**
         * Throws before copying, so no new metadata value exists when the transition fails.
         */
        override fun withDuration(metadata: Meta, durationInMilliseconds: Long): Meta {
            if (failOnDuration) throw IllegalStateException("bad duration")
            return metadata.copy(durations = metadata.durations + durationInMilliseconds)
        }

        override fun withUserAgent(metadata: Meta, userAgent: String) = metadata.copy(userAgent = userAgent)
    }

    /**
     * Only onDurationChanged is overridden; other events reach the base class unchanged.
     */
    private class RecordingAddon(updater: Updater) : BaseMetadataAddon<Meta, Updater>(updater) {
        val seenOnDuration = mutableListOf<Meta>()
        override fun name() = "recording"
        override fun onDurationChanged(durationInMilliseconds: Long) {
            // Meta is immutable, so each entry is a snapshot of the metadata at the moment the
            // event arrived.
            seenOnDuration += metadata
        }
    }

    /**
     * The wrapper is typed on Any, so the concrete Meta/Updater pair needs an unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    private fun wrap(addon: RecordingAddon) =
        MetadataTrackingAddon(addon as BaseMetadataAddon<Any, PlaybackMetadataUpdater<Any>>)

    /**
     * No AdsConfiguration is passed; createMetadata builds Meta from the asset identifier alone.
     */
    private fun MetadataTrackingAddon.start() =
        initialise(PlaybackAsset("asset-1", CommonPlaybackType.Vod), remoteConfigData = CdnRouteInfo())

    @Test
    fun eventsAdvanceTheMetadataThatTheAddonThenSees() {
        val addon = RecordingAddon(Updater())
        val tracking = wrap(addon)

        assertTrue(tracking.start())
        tracking.onDurationChanged(5_000L)
        tracking.userAgentDidChange("agent/1")

        // The 5_000 is already in durations when the add-on sees the event, proving the update
        // runs before forwarding.
        assertEquals(listOf(Meta("asset-1", listOf(5_000L))), addon.seenOnDuration)
        assertEquals(Meta("asset-1", listOf(5_000L), "agent/1"), addon.metadata)
    }

    @Test
    fun aFailingTransitionKeepsTheMetadataAndIsNotForwarded() {
        val addon = RecordingAddon(Updater(failOnDuration = true))
        val tracking = wrap(addon)
        tracking.start()

        try {
            tracking.onDurationChanged(5_000L)
            fail("the updater's error should reach the caller")
        } catch (expected: IllegalStateException) {
        }

        // The same value createMetadata produced: the failed transition left nothing stored.
        assertEquals(Meta("asset-1"), addon.metadata)
        assertTrue(addon.seenOnDuration.isEmpty())
    }
}
