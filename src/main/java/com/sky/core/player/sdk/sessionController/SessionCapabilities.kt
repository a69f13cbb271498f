package com.sky.core.player.sdk.sessionController

import app.download.PlaybackConfig
import com.sky.core.player.sdk.common.CaptionStyleOption
import com.sky.core.player.sdk.common.HdrType
import com.sky.core.player.sdk.common.VideoCodec
import com.sky.core.player.sdk.common.VideoFormat
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.ovpService.toHdrTypes
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.TestOverrides

/**
 * Decorates the configured [sessionOptions] with custom capability restrictions for a content session.
 */
internal class SessionCapabilities(
    private var sessionOptions: PlayerConfiguration,
    private val sessionItem: SessionItem,
    private val playerCapabilities: HardwareCapabilities
) : HardwareCapabilities {

    /**
     * These getters read sessionOptions on every access, so results follow setSessionOptions
     * without rebuilding this object.
     */
    private val isUhdContent: Boolean
        get() = sessionOptions.maxVideoFormat == VideoFormat.UHD_FORMAT

    private val hasHdrContent: Boolean
        get() = sessionOptions.supportedColorSpaces.any { it == PlaybackConfig.VideoColorSpace.DolbyVision
            || it == PlaybackConfig.VideoColorSpace.HDR10 }

    /**
     * This when has no else branch, so every PlaybackType must be listed here for it to compile.
     */
    private val isVodType: Boolean
        get() = when (sessionItem.playbackType) {
            PlaybackType.Linear,
            PlaybackType.FullEventReplay,
            PlaybackType.SingleLiveEvent -> false

            PlaybackType.VOD,
            PlaybackType.Download,
            PlaybackType.Clip,
            PlaybackType.Preview -> true
        }

    /**
     * Both supportsAvc and supportsDts already require UHD content, so this is false for any
     * non-UHD stream.
     */
    private val supportsHighDynamicRange: Boolean
        get() = supportsAvc() || supportsDts()

    /**
     * Override the codec as AVC if enabled in the session option
     */
    override fun getVideoCodec(): VideoCodec =
        if (sessionOptions.forceSelectH264) {
            // Forcing H.264 ignores the codec that playerCapabilities reports.
            VideoCodec.VIDEO_H264
        } else {
            playerCapabilities.getVideoCodec()
        }

    /**
     * Returns the supported DRM schemes supported by the delegated [playerCapabilities]
     */
    override fun getSupportedDrmTypes(): Set<CaptionStyleOption> =
        playerCapabilities.getSupportedDrmTypes()

    /**
     * Returns true if the delegated [playerCapabilities] supports E-AC3
     */
    override fun supportsDolbyDigitalPlus(): Boolean =
        playerCapabilities.supportsDolbyDigitalPlus()

    /**
     * Returns true if the delegated [playerCapabilities] supports Dolby Atmos
     */
    override fun supportsDolbyAtmos(): Boolean =
        playerCapabilities.supportsDolbyAtmos()

    /**
     * Returns true if the delegated [playerCapabilities] supports AC-3
     */
    override fun supportsAc3(): Boolean =
        playerCapabilities.supportsAc3()

    /**
     * Returns true if [isUhdContent] == true, the content has HDR and the delegated [playerCapabilities] supports DTS
     */
    override fun supportsDts(): Boolean =
        (isUhdContent && hasHdrContent) && playerCapabilities.supportsDts()

    /**
     * Returns UHD for VOD content with high dynamic range support, HD for other UHD content,
     * otherwise the session's stream type
     */
    override fun getDrmHdcpLevel(): VideoFormat =
        if (isVodType && supportsHighDynamicRange) {
            // For example, UHD VOD on an AVC-capable device gives UHD, while the same content
            // played as Linear drops to HD.
            VideoFormat.UHD_FORMAT
        } else if (isUhdContent) {
            VideoFormat.HD_FORMAT
        } else {
            sessionOptions.maxVideoFormat
        }

    /**
     * Returns true if [isUhdContent] == true and the delegated [playerCapabilities] supports AVC
     */
    override fun supportsAvc(): Boolean =
        isUhdContent && playerCapabilities.supportsAvc()

    /**
     * Returns filtered subset of HDR types supported by the delegated [playerCapabilities]
     */
    override fun getHdrTypes(): List<HdrType> {
            // Only HDR types that both the device reports and the session's chapters map to
            // survive. Each read builds a new mutable list.
            return playerCapabilities.getHdrTypes().intersect(
                toHdrTypes(sessionOptions.supportedColorSpaces).toSet()
            ).toMutableList()
    }

    /**
     * Returns true if the delegated [playerCapabilities] supports HDR
     */
    override fun supportsHdrPlayback(): Boolean =
        playerCapabilities.supportsHdrPlayback()

    /**
     * Inherit the test override flags from the delegated [playerCapabilities]
     */
    override val testOverrides: TestOverrides
        get() = playerCapabilities.testOverrides

    /**
     * Returns true if the delegated [playerCapabilities] has sufficient onboard memory.
     */
    override fun hasSufficientMemory(): Boolean =
        playerCapabilities.hasSufficientMemory()

    /**
     * Returns true if the delegated [playerCapabilities] supports displaying 4K content.
     */
    override fun supports4kDisplay(): Boolean =
        playerCapabilities.supports4kDisplay()

    /**
     * Replaces the session options used for the capability checks.
     */
    fun setSessionOptions(
        newOptions: PlayerConfiguration
    ) { sessionOptions = newOptions }
}
