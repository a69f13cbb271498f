/*
 * Holds one immutable set of playback settings for the player SDK, covering language choices,
 * start and seek positions, bitrate and quality caps, captions, retry and timeout values, ads,
 * offline keys and assorted flags. Callers fill it in once through the constructor, and later
 * changes are made with the generated copy. Because it is a data class, equals, hashCode and copy
 * cover every constructor property, including the private and internal ones.
 */
package com.sky.core.player.sdk.data

import ads3.AdInsertionMode
import app.download.PlaybackConfig
import captions.CaptionStyle
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.common.BufferPolicy
import com.sky.core.player.sdk.common.CaptionType
import com.sky.core.player.sdk.common.VideoFormat
import com.sky.core.player.sdk.trackselection.VideoQualityCap

data class PlayerConfiguration @JvmOverloads constructor(
    private val autoPlay: Boolean,
    private val startWithDebugVideoViewVisible: Boolean,

    internal val audioLanguages: List<String>? = null,
    internal val subtitleLanguages: List<String>? = null,

    internal val startPosition: Long? = null,
    internal val videoHeight: Int? = null,

    internal val captionType: CaptionType? = null,

    internal val maxBitrate: Int? = null,

    internal val minBitrate: Int? = null,

    internal val isLive: Boolean,
    internal val showControls: Boolean,
    internal val captionStyle: CaptionStyle? = null,
    internal val displayAddonsConfiguration: DisplayAddonsConfiguration? = null,
    internal val timeoutMs: Long,
    internal val retryDelayMs: Long,
    internal val enableAnalytics: Boolean,
    internal val headers: Map<String, String> = emptyMap(),
    internal val metadata: Map<String, String> = emptyMap(),
    internal val bufferPolicy: BufferPolicy = BufferPolicy(),

    internal val seekPositionMs: Long? = null,

    val allowBackgroundPlayback: Boolean = false,

    val maxDurationMs: Long? = null,

    val videoFormat: VideoFormat = VideoFormat(),

    val colorSpaces: List<PlaybackConfig.VideoColorSpace> = emptyList(),

    // Optional ad insertion mode configuration
    val adInsertionMode: AdInsertionMode? = null,

    val enableAds: Boolean = false,

    val adTimeoutMs: Long = 0L,

    val videoQualityCap: VideoQualityCap = VideoQualityCap(),
    val defaultVideoQualityCap: VideoQualityCap = VideoQualityCap(),

    val preRollAssetId: String? = null,
    val midRollAssetId: String? = null,
    val canPlayAd: Boolean = false,
    val midRollPoints: List<Long> = emptyList(),
    val canOffline: Boolean = false,

    val pauseBetweenRetriesSeconds: Float = 0f,
    val keySetId: Any? = null,
    val expiryDate: Long = 0L,
    val encryptedKeyPairs: Any? = null,
    val manifestURL: Any? = null,
    val bifURL: Any? = null,
    val isSSL: Boolean = false,
    val hasClosedCaptions: Boolean = false,
    val hasBifThumbnails: Boolean = false,
    val contentURL: Any? = null,
    val autoStartEnabled: Boolean = false,
    val requestedLanguage: String? = null,
    val schemaVersion: String? = null,
    val streamTypeGAEventTracking: String? = null,
    val retryOnTimeout: Boolean = false,
    val muted: Boolean = false,
    val loopPlayback: Boolean = false,

    val autoStartDelayMs: Long = 0L,

    val debugLoggingEnabled: Boolean = false,
    val timeoutRetryCount: Int = 0
) : PlaybackSession2() {

    // The empty companion gives extension functions a PlayerConfiguration.Companion receiver to
    // attach to.
    companion object
}
