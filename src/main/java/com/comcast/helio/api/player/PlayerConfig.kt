package com.comcast.helio.api.player

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.heuristics.upstream.b_2
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.track.CaptionFormat
import quality.VideoQualitySelector
import com.comcast.helio.api.player.trackselection.BitrateSelector
import com.comcast.helio.source.dash.patch.ManifestPatcher
import com.comcast.helio.source.dash.patch.PassThroughManifestPatcher
import okhttp3.OkHttpClient

/**
 * Immutable player settings; change one with copy(). Being a data class, equals and hashCode
 * compare every property, including the OkHttpClient, the patcher, the selectors and the
 * parameters lambda. The buffer defaults rise in order: 4000 ms before first READY, 5000 ms after
 * a rebuffer, and 15000 ms as the target.
 */
data class PlayerConfig (
    /**
     * Initial buffer duration (in ms) before getting into the READY state.
     *
     * Defaults to 4000.
     */
    val minimumBufferToBeginPlaybackMs: Int = 4000,

    /**
     * The minimum duration a player needs to buffer after rebuffer before it can exit
     * STATE_BUFFERING and continue playing.
     *
     * Defaults to 5000.
     */
    val minimumBufferAfterRebufferMs: Int = 5000,

    /**
     * Player's target buffer duration (in ms). The player tries to maintain a buffer of media
     * data in memory of this size.
     * Defaults to 15000.
     */
    val playbackBufferMs: Int = 15000,

    /**
     * Which buffer strategy to use.
     *
     * Defaults to 0.
     */
    val bufferStrategy: Int = 0,

    /**
     * Initial bitrate (bits/second) the bandwidth meter starts with,
     * without sufficient representative download history telemetry.
     *
     * Defaults to null.
     */
    val initialBitrateEstimate: Int? = null,

    /**
     * Configures the fraction of the available bandwidth that the selection should consider
     * available for use. `fraction` is a number between 0 and 1 which defines the proportion
     * of the available bandwidth that the selection should consider available for use.
     *
     * Defaults to null.
     */
    val adaptiveTrackSelectionBandwidthFraction: Float? = null,

    /**
     * Custom HTTP headers.
     */
    val customHeaders: Map<String, String> = emptyMap(),

    /**
     * Live presentation delay (in ms).
     *
     * Defaults to 12000.
     */
    val livePresentationDelayMs: Long = 12000,

    /**
     * Whether tunneled playback is enabled.
     *
     * Disabled by default.
     */
    val isTunnelModeEnabled: Boolean = false,

    /**
     * Whether or not the device supports the EAC-3 audio stream type.
     */
    val isEac3Supported: Boolean = true,

    /**
     * Whether or not the device supports the 60fps frame rate.
     */
    val is60fpsSupported: Boolean = true,

    /**
     * OkHttpClient used for network requests.
     */
    val okHttpClient: OkHttpClient? = null,

    /**
     * Defines the maximum time (in ms) that is tolerated for a player to be stalled.
     *
     * Defaults to null
     */
    val stallThresholdInMilliseconds: Long? = null,

    /**
     * Multiplier applied to the buffer sizes.
     *
     * Defaults to 1.0
     */
    val bufferMultiplier: Float = 1.0f,

    /**
     * Minimum chunk duration (before downloading it) for bitrate increase decisions.
     *
     * Defaults to null.
     */
    val minDurationForQualityIncreaseMs: Int? = null,

    /**
     * Maximum chunk duration (before downloading it) for bitrate decrease decisions.
     *
     * Defaults to null.
     */
    val maxDurationForQualityDecreaseMs: Int? = null,

    /**
     * Minimum forward buffer duration at which a player can discard data ahead in order to
     * re-fetch in a higher profile playlist.
     *
     * Defaults to null.
     */
    val minDurationToRetainAfterDiscardMs: Int? = null,

    /**
     * Flag to hide event streams.
     */
    val hideEventStreams: Boolean = false,

    /**
     * Flag to enable parsing ad data from the manifest.
     *
     * Defaults to false
     *
     */
    val manifestAdsParsingEnabled: Boolean = false,

    /**
     * Flag to apply a workaround for the 4K 60fps out of memory issue in video track selection.
     *
     * Defaults to false
     *
     */
    val apply4k60fpsOutOfMemoryTracksWorkaround: Boolean = false,

    /**
     * Flag to disable ad stall resiliency.
     *
     * Defaults to false
     */
    val disableAdStallResiliency: Boolean = false,

    /**
     * Preferred text track format type.
     *
     * Defaults to null
     */
    val preferredTextTrackFormatType: CaptionFormat? = null,

    /**
     * List of unsupported languages. Text tracks in these languages are filtered out.
     *  */
    val filterUnsupportedLanguagesTextTracks: List<String> = emptyList(),

    /**
     * Flag that enables audio video optimizations.
     *
     * Defaults to false
     */
    val enableAudioVideoOptimizations: Boolean = false,

    /**
     * Flag to disable the full network speed check.
     *
     * Defaults to false
     */
    val disableFullNetworkSpeedCheck: Boolean = false,

    /**
     * Provides a way to patch the downloaded DASH Manifest before it's parsed.
     *
     * Defaults to a patcher which just passes the manifest through with no changes.
     */
    val dashManifestPatcher: ManifestPatcher = DEFAULT_DASH_MANIFEST_PATCHER,

    /**
     * Custom [BitrateSelector] that applies to the cached media decision.
     */
    val cachedMediaBitrateSelector: BitrateSelector? = null,

    /** Sets the frequency for eventing bandwidth estimate updates */
    val bitrateEstimateFrequencyMs: Long? = null,

    /** Sets a MinTime Between Reevaluation for Chunk Download Cancellation */
    val minTimeBetweenConsecutiveChunkDownloadCancellationMs: Long? = null,

    /** Sets a Threshold Duration to Cancel Chunk Download */
    val downloadDurationThresholdToCancelChunkDownloadMs: Long? = null,

    /** Initialize a list of chunk latencies for the bandwidth telemetry */
    val initialLatencySamples: kotlin.collections.List<Long> = emptyList(),

    /** Initialize a list of chunk bandwidths for the bandwidth telemetry */
    val initialBandwidthSamples: kotlin.collections.List<b_2> = emptyList(),

    /** Used to choose the video quality */
    val videoQualitySelector: VideoQualitySelector? = null,

    /** Used to configure VOD playback speed related values */
    val vodPlaybackSpeedConfiguration: VodPlaybackSpeedConfiguration? = null,
    val liveConfiguration: MediaItem.LiveConfiguration? = null,
    val useCachedAllocator: Boolean = false,
    val useDynamicLivePlaybackRate: Boolean = false,
    val usePanicMode: Boolean = false,
    val requestTimeOutInMilliSeconds: Long = 10000,
    val useDynamicBookmark: Boolean = false,
    val optimiseLiveBitrateSwitches: Boolean = false,
    val metadataRenderers: Int = 1,
    val audioRenderers: Int = 1,

    // Heuristics settings (DefaultPlayerComponents, the HEURISTICS bitrate strategy)
    /** Whether the heuristic track selection applies its heuristics. */
    val trackSelectionHeuristics: Boolean = false,
    /** Bitrates passed to the heuristic bandwidth meter's bitrate filter. */
    val trackDenyList: List<Long> = emptyList(),
    /** Bitrates the heuristic bandwidth meter leaves out. */
    val abrDenyList: List<b_2> = emptyList(),
    /** Keeps 8 s of back buffer instead of 25 s. */
    val reducedBackBuffer: Boolean = false,
    /** Minimum buffer (ms) for quality decisions; null takes 25000. */
    val minBufferMs: Int? = null,
    /** Buffer (ms) needed before a quality increase; null takes 10000. */
    val bufferForPlaybackMs: Int? = null,
    /** Maximum buffer (ms); null takes 25000. */
    val maxBufferMs: Int? = null,
    /** Minimum buffer (ms) after a rebuffer; null takes 2000. */
    val minRebufferMs: Long? = null,
    /** Minimum buffer (ms) at startup; null takes 2000. */
    val minStartupMs: Long? = null,
    /** Buffer-based playback speed settings; null keeps the component factory's speed control. */
    val bufferSpeedConfig: BufferSpeedConfig? = null,
    /** Whether the heuristic ABR configuration is built. */
    val abrEnabled: Boolean = false,
    /** Whether the adaptive live speed estimator replaces the component factory's. */
    val adaptiveEstimatorEnabled: Boolean = false,

    val defaultTrackSelectorParametersProvider: (Context) -> DefaultTrackSelector.Parameters = { context ->
        DefaultTrackSelector.Parameters.getDefaults(context)
    },
) {
    /**
     * The policy the engine builder hands to the player: adaptive, with this config's bandwidth
     * fraction (0.7 when unset) and its live configuration when the dynamic live rate is on.
     */
    fun getAdaptationPolicy(): AdaptationPolicy =
        DefaultAdaptationPolicy(this, adaptiveTrackSelectionBandwidthFraction ?: 0.7f)

    // Holds one PassThroughManifestPatcher that is shared by every config left on the default
    // patcher. requiredBandwidth divides 1 by the fraction first, then multiplies by the bitrate.
    // For example, a bitrate of 2,000,000 with a fraction of 0.5 gives 2.0 * 2,000,000 =
    // 4,000,000. A fraction of 1 returns the bitrate unchanged. A fraction of 0 gives Infinity,
    // which toLong() turns into Long.MAX_VALUE. A negative fraction gives a negative result. The
    // math is done in Float, so bitrates above about 16.7 million can lose their low digits, and
    // toLong() truncates toward zero.
    companion object {
        private val DEFAULT_DASH_MANIFEST_PATCHER = PassThroughManifestPatcher()

        /** Bandwidth needed for [bitrate] when only [bandwidthFraction] of the bandwidth is usable. */
        fun requiredBandwidth(bitrate: Int, bandwidthFraction: Float): Long =
            (1.0f / bandwidthFraction * bitrate).toLong()

        /**
         * SOURCE retention means the annotation is dropped at compile time. It is absent from the
         * class files, so reflection at runtime can never see it.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class SourceRetention
    }
}
