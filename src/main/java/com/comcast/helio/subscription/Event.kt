/*
 * Defines the sealed event hierarchy that is posted to EventSubscriptionManager and gives each
 * event kind a one-line text form, built from a fixed prefix and, for many kinds, the event's own
 * fields.
 */
package com.comcast.helio.subscription

import cl.i_2

/**
 * Every direct subclass must be declared in this package and module, and that closed set is what
 * lets describe match them without an else branch.
 */
sealed class Event {
    /**
     * The when is an expression over a sealed type, so it must cover every subclass, and a new
     * event type fails to compile until it gets a branch. Branches are tested from top to bottom,
     * so an event that is also a subtype of a type listed earlier gets that earlier text. Nullable
     * parts, such as eventTime?.realtimeMs or an exception's message, print as the word null. Some
     * types share a prefix key, so MetadataEvent and SsaiAdsEvent, or Dimensions and
     * VideoSizeChanged, begin with the same text.
     */
    fun describe(): String = when (this) {
        is EventReason -> "${i_2.a(17264)}${reasonAlias}"
        is ReadWriteThroughput -> "${i_2.a(17223)}${readAlias}${i_2.a(17224)}${writeAlias}]"
        is CacheStats -> "${i_2.a(17225)}${totalBytesAllocatedAlias}${i_2.a(17226)}${getUsagePercent()})"
        is AudioCapabilitiesChanged -> i_2.a(17227)
        is BandwidthFractionChanged -> "${i_2.a(17228)}${bandwidthFractionValue}]"
        is TrackBitrateChanged -> "${i_2.a(17229)}${trackTypeValue}${i_2.a(17230)}${bitrateValue}${i_2.a(17231)}"
        is PlaybackStateChanged -> i_2.a(17232)
        is DrmInfo -> i_2.a(17233)
        is OptionalErrorEvent -> i_2.a(17234)
        is DroppedFrames -> i_2.a(17235)
        is MediaDuration -> "${i_2.a(17236)}${durationMsValue}"
        is BandwidthSample -> "${i_2.a(17238)}${bandwidthBpsValue}${i_2.a(17239)}${bytesValue}${i_2.a(17240)}${elapsedMsValue}${i_2.a(17237)}"
        is TimeToFirstByte -> "${i_2.a(17241)}${estimatedTtfbUsValue}${i_2.a(17242)}"
        is MediaLoadEvent -> i_2.a(17243)
        is AdBreakIdState -> "${i_2.a(17244)}${peekAdBreakId()}"
        is LoadErrorEvent -> i_2.a(17245)
        is LoadCompletedEvent -> i_2.a(17246)
        is LoadingEvent -> i_2.a(17247)
        is MediaLoadEvent2 -> i_2.a(17248)
        is MetadataEvent -> "${i_2.a(17249)}$metadata2"
        is SsaiAdsEvent -> "${i_2.a(17249)}$ssaiAds2"
        is DownloadDurationEvent -> i_2.a(17250)
        is ParseDurationEvent -> i_2.a(17251)
        is DataTransferEvent -> i_2.a(17252)
        is PlaybackSpeedChangedEvent -> "${i_2.a(17253)}$playbackSpeed${i_2.a(17254)}${eventTime?.realtimeMs}${i_2.a(17237)}"
        is EventTimeEvent -> "${i_2.a(17255)}${eventTime?.realtimeMs}${i_2.a(17237)}"
        is PlaybackStateChangedEvent -> "${i_2.a(17256)}$newPlaybackState"
        is PlayerErrorEvent -> "${i_2.a(17257)}${error.exception.message}"
        is ReasonedEventTime -> "${i_2.a(17258)}$reason"
        is StateEvent -> "${i_2.a(17259)}$state"
        is TrackSelection -> "${i_2.a(17214)}$trackTypeAlias${i_2.a(17213)}$selectedTrackIndex${i_2.a(17213)}$idealTrackIndexAlias]"
        is AdBreakStartEvent -> "${i_2.a(17215)}$adBreakId]"
        is AdBreakErrorEvent -> "${i_2.a(17216)}$adBreakId${i_2.a(17213)}$reason]"
        is AdBreakSkippedEvent -> "${i_2.a(17217)}$adBreakId${i_2.a(17213)}$reason]"
        is AdBreakEndEvent -> "${i_2.a(17218)}$adBreakId]"
        is AdIdentifiers -> "${i_2.a(17219)}$adBreakId${i_2.a(17213)}$adId]"
        is AdLoadError -> "${i_2.a(17220)}${exception.message}]"
        is AdPosition -> "${i_2.a(17221)}$adBreakId${i_2.a(17213)}$adId]"
        is AdBreakInfo -> "${i_2.a(17222)}$adBreakId${i_2.a(17213)}$adId]"
        is Idle -> i_2.a(17260)
        is AdManifestSource -> i_2.a(17261)
        is Dimensions -> i_2.a(17262)
        is VideoSizeChanged -> i_2.a(17262)
        is ThumbnailSheet -> i_2.a(17263)
        is Unused -> i_2.a(17265)
        is TracksChanged -> i_2.a(17266)
        is FrameRateChanged -> "${i_2.a(17267)}$frameRate"
        is LoadStatusChanged -> i_2.a(17268)
        is VolumeChanged -> "${i_2.a(17269)}$volume"
        is ErrorEvent -> "${i_2.a(17270)}${exception.message}"
        is BufferState -> "${i_2.a(17271)}${minBufferMsValue}" +
                "${i_2.a(17272)}${maxBufferMsValue}" +
                "${i_2.a(17273)}${bufferedDurationMsValue}${i_2.a(17237)}"
    }
}
