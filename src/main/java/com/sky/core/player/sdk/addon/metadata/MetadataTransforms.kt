package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import app.errors.PlayerError

/**
 * Transitions applied by [MetadataTrackingAddon] for events that have no updater of their own:
 * the metadata is handed back as it is.
 */
internal open class UnchangedMetadataTransform : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(updater: PlaybackMetadataUpdater<Any>, metadata: Any): Any = metadata
}

internal object ExpectedTimedId3TagsTransform : UnchangedMetadataTransform()
internal object SsaiAdvertsTransform : UnchangedMetadataTransform()
internal object NativePlayerWillSetAudioTrackTransform : UnchangedMetadataTransform()
internal object SessionErroredTransform : UnchangedMetadataTransform()
internal object SessionWillEndTransform : UnchangedMetadataTransform()
internal object ShouldSessionEndTransform : UnchangedMetadataTransform()
internal object SkipCurrentAdBreakTransform : UnchangedMetadataTransform()
internal object SsaiSessionReleasedTransform : UnchangedMetadataTransform()
internal object UserInputWaitEndedTransform : UnchangedMetadataTransform()
internal object UserInputWaitStartedTransform : UnchangedMetadataTransform()

internal class ReportAdBreakStartedTransform(private val adBreak: AdBreakData) : UnchangedMetadataTransform()

internal class CompanionAdEndedTransform(
    private val adData: CompanionAd,
    private val adBreak: CompanionAdBreakData,
) : UnchangedMetadataTransform()

/** The end-of-event marker position goes to withMarkerPosition. */
internal class EndOfEventMarkerReceivedTransform(private val markerPositionInMillis: Long) :
    (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(updater: PlaybackMetadataUpdater<Any>, metadata: Any): Any =
        updater.withMarkerPosition(metadata, markerPositionInMillis)
}

/** An error of the native player goes to withPlayerError. */
internal class NativePlayerDidErrorTransform(private val error: PlayerError) :
    (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(updater: PlaybackMetadataUpdater<Any>, metadata: Any): Any =
        updater.withPlayerError(metadata, error)
}

/** The error a session retries after goes to withError. */
internal class SessionWillRetryTransform(private val error: PlayerError) :
    (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(updater: PlaybackMetadataUpdater<Any>, metadata: Any): Any =
        updater.withError(metadata, error)
}
