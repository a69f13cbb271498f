package com.sky.core.player.sdk.util

import com.sky.core.player.sdk.common.HdrType
import com.sky.core.player.sdk.data.DrmType

/**
 * Each method answers one capability question. HardwareCapabilitiesImpl answers them from codec,
 * audio, DRM, display and memory queries.
 */
interface TestOverrides {
    /**
     * Does DEVICE support Dolby Digital Plus
     * MediaCodecList && AudioCapabilities
     */
    fun overridesDolbyDigitalPlus(): Boolean

    /**
     * Does DEVICE support Dolby Atmos
     * MediaCodecList
     */
    fun overridesDolbyAtmos(): Boolean

    /**
     * Does DEVICE support Ac3
     * MediaCodecList
     */
    fun overridesAc3(): Boolean

    /**
     * Does DEVICE support Dts
     * MediaCodecList
     */
    fun overridesDts(): Boolean

    /**
     * Which HDR types does DEVICE support
     */
    fun overrideHdrTypes(): List<HdrType>

    /**
     * What is the current HDCP level
     */
    fun overrideHdcpLevel(): HdcpLevel


    /**
     * Does DEVICE support DrmType
     */
    fun overridesDrm(drmType: DrmType): Boolean

    /**
     * Supports AVC video
     * MediaCodecList
     */
    fun overridesAvc(): Boolean

    /**
     * Does DEVICE support HDR
     * MediaCodecList && HdrType
     */
    fun overridesHdrPlayback(): Boolean

    /**
     * Does DEVICE support 4k display
     * DisplayManager
     */
    fun overridesDisplay4k(): Boolean

    /**
     * Does DEVICE support dolby audio of any codec
     */
    fun overridesDolbyAudioAny(): Boolean


    /**
     * Does DEVICE have a low ram device check
     * ActivityManager
     */
    fun overridesSufficientMemory(): Boolean

    /**
     * Get the maximum HDCP level
     */
    fun overrideMaxHdcpLevel(): HdcpLevel

    /**
     * Get the drm security level
     */
    fun overrideDrmSecurityLevel(): String


    /*
    Does DEVICE support HDR output
     */
    fun overridesHdrOutput(): Boolean

}
