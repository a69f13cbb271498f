/*
 * Reports which playback features the device supports by combining DeviceCapabilityChecker results
 * for the build properties with values from TestOverrides. Several answers need both an override
 * flag and a device capability. The HDR paths also need isSecure, which reads the DRM security
 * level and HDCP level through testOverrides. testOverrides returns the same hardware object
 * passed to the constructor, so one override object drives both the per-feature flags and the
 * security check.
 */
package com.sky.core.player.sdk.util

import androidx.annotation.VisibleForTesting
import com.sky.core.player.sdk.common.CaptionStyleOption
import com.sky.core.player.sdk.common.DeviceCapabilityChecker
import com.sky.core.player.sdk.common.DeviceCapabilityType
import com.sky.core.player.sdk.common.VideoCodec
import com.sky.core.player.sdk.common.VideoFormat

internal class PlaybackCapabilities(
    private val buildPropProvider: BuildPropProvider,
    private val deviceCapabilityChecker: DeviceCapabilityChecker,
    private val hardware: TestOverrides,
) : AbstractPlayerCapabilities(buildPropProvider, deviceCapabilityChecker, hardware) {


    private fun isUhdCapable() = deviceCapabilityChecker.isCapabilitySupported(DeviceCapabilityType.UHD, buildPropProvider)
    private fun hasUhdDisplay() = deviceCapabilityChecker.isCapabilitySupported(DeviceCapabilityType.UHD, buildPropProvider)
    private fun hasEac3Support() = deviceCapabilityChecker.isCapabilitySupported(DeviceCapabilityType.EAC3, buildPropProvider)

    override fun getVideoCodec(): VideoCodec = if (hardware.overridesAvc()) {
        VideoCodec.VIDEO_H265
    } else {
        VideoCodec.VIDEO_H264
    }

    override fun getSupportedDrmTypes(): Set<CaptionStyleOption> {
        return setOf(
            CaptionStyleOption.TEXT_SIZE,
            CaptionStyleOption.TEXT_COLOR,
            CaptionStyleOption.BACKGROUND_COLOR,
            CaptionStyleOption.WINDOW_COLOR,
            CaptionStyleOption.FONT_FAMILY,
            CaptionStyleOption.FONT_STYLE,
            CaptionStyleOption.EDGE_TYPE,
            CaptionStyleOption.EDGE_COLOR,
            CaptionStyleOption.SOURCE,
        )
    }

    /**
     * Dolby Digital Plus needs its override flag and the device's EAC3 capability; if either is
     * false the result is false, and supportsAc3 below follows the same rule.
     */
    override fun supportsDolbyDigitalPlus() = hardware.overridesDolbyDigitalPlus() && hasEac3Support()

    /**
     * This answer and the next two come straight from the overrides, with no device capability
     * check.
     */
    override fun supportsDolbyAtmos(): Boolean = hardware.overridesDolbyAtmos()

    override fun hasSufficientMemory(): Boolean = hardware.overridesSufficientMemory()

    override fun supports4kDisplay(): Boolean = hardware.overridesDisplay4k()

    /**
     * Direct device checks outside the overridden contract; each one asks the checker about a
     * single capability using the build properties.
     */
    fun isTunnelingSupported() = deviceCapabilityChecker.isCapabilitySupported(DeviceCapabilityType.TUNNELING, buildPropProvider)

    override fun supportsAc3() = hardware.overridesAc3() && hasEac3Support()

    override fun supportsAvc(): Boolean = isUhdCapable() && hardware.overridesDisplay4k() && hardware.overridesAvc() && isSecure()

    override fun getDrmHdcpLevel(): VideoFormat = if (supportsDts()) VideoFormat.UHD_FORMAT else VideoFormat.HD_FORMAT

    override fun supportsDts(): Boolean = hasUhdDisplay() && hardware.overridesHdrPlayback() && hardware.overridesAvc() && isSecure()

    fun isVideo60FpsSupported() = deviceCapabilityChecker.isCapabilitySupported(DeviceCapabilityType.VIDEO_60FPS, buildPropProvider)

    /**
     * Exposes the constructor's overrides; isSecure reads them through its HardwareCapabilities
     * receiver.
     */
    override val testOverrides: TestOverrides
        get() = hardware

    /**
     * HDR playback needs UHD capability, the HDR output and AVC override flags, and isSecure;
     * evaluation stops at the first false.
     */
    override fun supportsHdrPlayback(): Boolean = isUhdCapable() && hardware.overridesHdrOutput() && hardware.overridesAvc() && isSecure()

    fun isAudioVideoOptimizationSupported(): Boolean = deviceCapabilityChecker.isCapabilitySupported(DeviceCapabilityType.AUDIO_VIDEO_OPTIMIZATIONS, buildPropProvider)

    companion object {
        // True only when the overridden DRM security level equals a fixed level string and the
        // overridden HDCP level passes the check below; both values come from testOverrides, so
        // when this class calls it, it checks its own hardware object.
        @VisibleForTesting
        fun HardwareCapabilities.isSecure(): Boolean {
            val overrides = testOverrides
            return overrides.overrideDrmSecurityLevel() == strings.StringDecoder.decode(29263) && overrides.overrideHdcpLevel().isSecure()
        }

        // Only no digital output, HDCP 2.2 and HDCP 2.3 count as secure. This when lists every
        // constant with no else branch, so adding an HdcpLevel constant fails to compile until the
        // new constant is placed on one side here.
        private fun HdcpLevel.isSecure(): Boolean = when (this) {
            HdcpLevel.HDCP_NO_DIGITAL_OUTPUT, HdcpLevel.HDCP_V2_2, HdcpLevel.HDCP_V2_3 -> true
            HdcpLevel.HDCP_LEVEL_UNKNOWN, HdcpLevel.HDCP_NONE, HdcpLevel.HDCP_V1, HdcpLevel.HDCP_V2, HdcpLevel.HDCP_V2_1 -> false
        }
    }
}
