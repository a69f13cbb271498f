/*
 * Keeps a playback session's state for Conviva analytics as one immutable ConvivaCommonData.
 * createMetadata builds it from the asset, options and user data. Each later session event returns
 * a copy with the changed fields. Its derived properties turn that state into maps keyed by
 * Conviva SDK constants: stream, session, player and ad info. Player errors become Conviva
 * playback errors, muted when their code is in the configuration's muted list. Failover records
 * the failed endpoint and moves the stream URL. Screen changes are stored as a pending event.
 */
package com.sky.core.player.sdk.addon.conviva.metadata.adapters

import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import ads3.AdBreakData
import ads3.AdData
import app.errors.AddonError
import app.errors.PlayerError
import app.playback.VideoStreamType
import com.conviva.sdk.ConvivaSdkConstants
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.Endpoint
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.addon.common.playout.PresentationMode
import com.sky.core.player.sdk.addon.conviva.ConvivaConfiguration
import com.sky.core.player.sdk.addon.conviva.ConvivaEvent
import com.sky.core.player.sdk.addon.metadata.PlaybackMetadataUpdater
import conviva.metadata.ConvivaMetadataProvider

/**
 * The metadata every brand's Conviva adapter shares: it follows the session (asset, playout, user,
 * player and ad events) in one [ConvivaCommonData], which the brand adapters wrap and read.
 *
 * Map keys are the Conviva SDK's own content and playback keys.
 */
class ConvivaMetadataAdapter(
    private val addonConfig: AddonConfig,
    private val configuration: ConvivaConfiguration,
    private val appVersion: String,
    private val sessionId: String,
) : PlaybackMetadataUpdater<ConvivaMetadataAdapter.ConvivaCommonData> {

    /**
     * The session's shared Conviva state. Immutable: each update returns a copy.
     */
    data class ConvivaCommonData(
        val playbackType: CommonPlaybackType,
        val prefetchStage: InitialisationState,
        val sessionId: String,
        val contentId: String,
        val playerName: String,
        val playerVersion: String,
        val appVersion: String,
        val userMetadata: SessionTrackingData? = null,
        val assetMetadata: AssetMetadata? = null,
        val playoutResponseData: CommonPlayoutResponseData? = null,
        val streamUrl: String? = null,
        val durationMillis: Long? = null,
        val positionMillis: Long? = null,
        val bitrate: Int = 0,
        val frameRate: Int = 0,
        val droppedFrames: Int = 0,
        val videoWidth: Int = 0,
        val videoHeight: Int = 0,
        val playbackError: ConvivaMetadataProvider.PlaybackError? = null,
        val failover: ConvivaMetadataProvider.AdsFailover? = null,
        val failedCdns: List<Endpoint> = emptyList(),
        val adData: AdData? = null,
        val adBreak: AdBreakData? = null,
        val customTags: Map<String, Any>? = null,
        val pendingEvent: Pair<ConvivaEvent, Map<String, Any?>>? = null,
    ) {
        /** The playout's content id (the asset as the playout service knows it). */
        val assetId: String?
            get() = playoutResponseData?.contentId

        /** The channel a linear playout plays. */
        val linearContentId: String?
            get() = playoutResponseData?.serviceKey

        /** A downloaded asset plays offline. */
        val offlineTracking: Boolean
            get() = playbackType == CommonPlaybackType.Download

        /**
         * Null until asset metadata with a channel name has been given.
         */
        val channelName: String?
            get() = assetMetadata?.channelName

        /** The playhead, in milliseconds, as last reported. */
        val timestamp: Long
            get() = positionMillis ?: 0L

        /** The player's name and version, given to the SDK as its player info. */
        val contentMetadata: Map<String, Any>
            get() = mapOf(
                ConvivaSdkConstants.FRAMEWORK_NAME to playerName,
                ConvivaSdkConstants.FRAMEWORK_VERSION to playerVersion,
            )

        /** The metrics the SDK polls while the session runs. */
        val playerInfo: Map<String, Any>
            get() = mutableMapOf<String, Any>(
                ConvivaSdkConstants.PLAYBACK.BITRATE to bitrate,
                ConvivaSdkConstants.PLAYBACK.RENDERED_FRAMERATE to frameRate,
                ConvivaSdkConstants.PLAYBACK.DROPPED_FRAMES_COUNT to droppedFrames,
            ).apply {
                // The playhead is left out until a position is known, whereas timestamp falls back
                // to 0.
                positionMillis?.let { put(ConvivaSdkConstants.PLAYBACK.PLAY_HEAD_TIME, it) }
            }

        /** The content's own info: its length, once known. */
        val clientMetadata: Map<String, Any?>
            get() = mutableMapOf<String, Any?>().apply {
                // Sent in whole seconds, truncated, and only for non-linear playback with a
                // positive duration. For example, 95 500 ms becomes 95.
                durationMillis?.takeIf { it > 0 && !playbackType.isLinear() }
                    ?.let { put(ConvivaSdkConstants.DURATION, (it / 1000).toInt()) }
            }

        /** The session: who watches, in which player. */
        val sessionMetadata: Map<String, Any?>
            get() = mapOf(
                ConvivaSdkConstants.VIEWER_ID to sessionId,
                ConvivaSdkConstants.PLAYER_NAME to playerName,
            )

        /** The content info a session is reported with. */
        val streamMetadata: Map<String, Any?>
            get() = mutableMapOf<String, Any?>().apply {
                // The asset name is the session item's identifier, not the playout's content id.
                put(ConvivaSdkConstants.ASSET_NAME, contentId)
                put(ConvivaSdkConstants.IS_LIVE, playbackType.isLinear())
                put(ConvivaSdkConstants.PLAYER_NAME, playerName)
                put(ConvivaSdkConstants.VIEWER_ID, sessionId)
                // The stream URL is left out until a playout or failover has set one.
                streamUrl?.let { put(ConvivaSdkConstants.STREAM_URL, it) }
                // Client metadata goes in last, so the only key it can add, the duration, comes
                // from there.
                putAll(clientMetadata)
            }

        /** The ad playing now, for the ad analytics. */
        val deviceMetadata: Map<String, Any?>
            get() = mutableMapOf<String, Any?>().apply {
                // Empty when no ad is playing. The ad's name falls back to its identifier.
                adData?.let { ad ->
                    put(ConvivaSdkConstants.ASSET_NAME, ad.name ?: ad.identifier)
                    put(ConvivaSdkConstants.DURATION, ad.duration)
                    ad.streamUrl?.let { put(ConvivaSdkConstants.STREAM_URL, it) }
                    put(ConvivaSdkConstants.IS_LIVE, playbackType.isLinear())
                }
            }
    }

    /**
     * The configuration's player name wins over the app name. The position starts at the options'
     * start position, or null when there are no options.
     */
    override fun createMetadata(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo,
    ): ConvivaCommonData = ConvivaCommonData(
        playbackType = sessionItem.assetType,
        prefetchStage = prefetchStage,
        sessionId = sessionId,
        contentId = sessionItem.identifier,
        playerName = configuration.playerName ?: addonConfig.appName,
        playerVersion = addonConfig.playerVersion,
        appVersion = appVersion,
        userMetadata = userMetadata,
        positionMillis = sessionOptions?.startPositionInMilliseconds,
    )

    /**
     * A null asset metadata or duration keeps the earlier value, while the stream URL always takes
     * the playout session's.
     */
    override fun withPlayoutAsset(
        metadata: ConvivaCommonData,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): ConvivaCommonData = metadata.copy(
        playoutResponseData = playoutResponseData,
        assetMetadata = assetMetadata ?: metadata.assetMetadata,
        streamUrl = playoutResponseData.session.streamUrl,
        durationMillis = playoutResponseData.durationMs ?: metadata.durationMillis,
    )

    /** A retried session plays the retried playout. */
    override fun withPlayoutMode(
        metadata: ConvivaCommonData,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: VideoStreamType,
    ): ConvivaCommonData = withPlayoutAsset(metadata, playoutResponseData, assetMetadata)

    /**
     * Unlike withPlayoutAsset, a null here clears the asset metadata.
     */
    override fun withAssetMetadata(metadata: ConvivaCommonData, assetMetadata: AssetMetadata?) =
        metadata.copy(assetMetadata = assetMetadata)

    override fun withUserMetadata(metadata: ConvivaCommonData, userMetadata: SessionTrackingData) =
        metadata.copy(userMetadata = userMetadata)

    override fun withPrefetchStage(metadata: ConvivaCommonData, prefetchStage: InitialisationState) =
        metadata.copy(prefetchStage = prefetchStage)

    override fun withDuration(metadata: ConvivaCommonData, durationInMilliseconds: Long) =
        metadata.copy(durationMillis = durationInMilliseconds)

    /**
     * Both this and withPlayheadPosition set the same position field.
     */
    override fun withCurrentTime(metadata: ConvivaCommonData, currentTimeInMillis: Long) =
        metadata.copy(positionMillis = currentTimeInMillis)

    override fun withPlayheadPosition(metadata: ConvivaCommonData, positionInMs: Long) =
        metadata.copy(positionMillis = positionInMs)

    /**
     * Bits per second become whole kilobits per second, truncated. For example, 4 500 999 becomes
     * 4500.
     */
    override fun withBitrate(metadata: ConvivaCommonData, bitrateBps: Int) =
        metadata.copy(bitrate = bitrateBps / 1000)

    /**
     * The rate is truncated, so 29.97 becomes 29.
     */
    override fun withFrameRate(metadata: ConvivaCommonData, frameRate: Float) =
        metadata.copy(frameRate = frameRate.toInt())

    /**
     * Adds to the running total, so each call must pass only the new drops. For example, 3 and
     * then 2 gives 5.
     */
    override fun withDroppedFrames(metadata: ConvivaCommonData, onDroppedFrames: Int) =
        metadata.copy(droppedFrames = metadata.droppedFrames + onDroppedFrames)

    override fun withVideoDimensions(metadata: ConvivaCommonData, width: Int, height: Int) =
        metadata.copy(videoWidth = width, videoHeight = height)

    /**
     * Replaces any earlier custom tags as a whole rather than merging them.
     */
    override fun withDeviceHealth(metadata: ConvivaCommonData, deviceHealth: PlayerMetrics) =
        metadata.copy(
            customTags = mutableMapOf<String, Any>(
                ConvivaSdkConstants.PLAYBACK.BITRATE to deviceHealth.bandwidth,
                ConvivaSdkConstants.PLAYBACK.BUFFER_LENGTH to deviceHealth.bufferHealth,
                ConvivaSdkConstants.PLAYBACK.PLAY_HEAD_TIME to deviceHealth.playbackPosition,
            )
        )

    /** External playback (casting, picture-in-picture) started: its event waits to be sent. */
    override fun withScreen(metadata: ConvivaCommonData, screen: PresentationMode) =
        metadata.copy(pendingEvent = screen.startEvent() to emptyMap())

    /** External playback ended. */
    override fun withScreenChange(metadata: ConvivaCommonData, screen: PresentationMode) =
        metadata.copy(pendingEvent = screen.endEvent() to emptyMap())

    override fun withAdDataStart(metadata: ConvivaCommonData, adData: AdData, adBreak: AdBreakData) =
        metadata.copy(adData = adData, adBreak = adBreak)

    override fun withAdDataLoaded(metadata: ConvivaCommonData, adData: AdData, adBreak: AdBreakData) =
        metadata.copy(adData = adData, adBreak = adBreak)

    /**
     * The break is kept, so it stays current between its ads until withAdBreakEnd clears it.
     */
    override fun withAdEnd(metadata: ConvivaCommonData, adData: AdData, adBreak: AdBreakData) =
        metadata.copy(adData = null)

    override fun withAdBreakEnd(metadata: ConvivaCommonData, adBreak: AdBreakData) =
        metadata.copy(adData = null, adBreak = null)

    /**
     * All the error updates map the same way and keep only the latest error. withAdError ignores
     * its ad arguments.
     */
    override fun withError(metadata: ConvivaCommonData, error: PlayerError) =
        metadata.copy(playbackError = error.toPlaybackError())

    override fun withPlayerError(metadata: ConvivaCommonData, error: PlayerError) =
        metadata.copy(playbackError = error.toPlaybackError())

    override fun withFatalError(metadata: ConvivaCommonData, error: PlayerError) =
        metadata.copy(playbackError = error.toPlaybackError())

    override fun withLoadError(metadata: ConvivaCommonData, error: PlayerError) =
        metadata.copy(playbackError = error.toPlaybackError())

    override fun withAdError(metadata: ConvivaCommonData, error: PlayerError, adData: AdData?, adBreak: AdBreakData) =
        metadata.copy(playbackError = error.toPlaybackError())

    /**
     * The failover text is the error's message, or its code when there is no message.
     */
    override fun withPlaybackError(metadata: ConvivaCommonData, error: AddonError) =
        metadata.copy(failover = ConvivaMetadataProvider.AdsFailover(error.message ?: error.code, emptyMap()))

    override fun withPlaybackFailure(metadata: ConvivaCommonData, error: AddonError) =
        metadata.copy(failover = ConvivaMetadataProvider.AdsFailover(error.message ?: error.code, emptyMap()))

    /**
     * The CDN that played until now failed: it joins the failed ones and the stream moves to the
     * failover URL.
     */
    override fun withFailover(metadata: ConvivaCommonData, failoverUrl: String, failoverCdn: String, error: PlayerError) =
        metadata.copy(
            failedCdns = metadata.failedCdns + listOfNotNull(
                metadata.playoutResponseData?.asset?.endpoints?.firstOrNull { it.url == metadata.streamUrl }
            ),
            streamUrl = failoverUrl,
            playbackError = error.toPlaybackError(),
        )

    /**
     * The message falls back to the code. Diagnostics are copied only when the error has them.
     */
    private fun PlayerError.toPlaybackError() = ConvivaMetadataProvider.PlaybackError(
        errorMsg = message ?: code,
        isMuted = code in configuration.mutedErrorCodes,
        isFatal = isFatal,
        errorMetadata = emptyMap(),
        diagnostics = diagnostics?.let {
            ConvivaMetadataProvider.PlaybackError.Diagnostics(it.isTransient, it.isRecoverable, it.info)
        },
    )

    /**
     * The when has no else branch, so every PresentationMode value needs a branch here for this to
     * compile.
     */
    private fun PresentationMode.startEvent(): ConvivaEvent = when (this) {
        PresentationMode.REMOTE_DISPLAY -> ConvivaEvent.AirPlayStarted
        PresentationMode.PIP -> ConvivaEvent.PIPStarted
    }

    private fun PresentationMode.endEvent(): ConvivaEvent = when (this) {
        PresentationMode.REMOTE_DISPLAY -> ConvivaEvent.AirPlayEnded
        PresentationMode.PIP -> ConvivaEvent.PIPEnded
    }

    companion object {
        /** The Conviva stream type of a playback: live for linear playbacks, else on demand. */
        fun mapStreamType(playbackType: CommonPlaybackType): String =
            if (playbackType.isLinear()) {
                // Linear playback types map to live, and every other type maps to on demand.
                ConvivaSdkConstants.StreamType.LIVE.toString()
            } else {
                ConvivaSdkConstants.StreamType.VOD.toString()
            }
    }
}
