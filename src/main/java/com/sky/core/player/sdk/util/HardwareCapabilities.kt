package com.sky.core.player.sdk.util

import com.sky.core.player.sdk.common.CaptionStyleOption
import com.sky.core.player.sdk.common.HdrType
import com.sky.core.player.sdk.common.VideoCodec
import com.sky.core.player.sdk.common.VideoFormat

/**
 * Provides information about the capabilities of the current hardware.
 */
interface HardwareCapabilities {

    fun getVideoCodec(): VideoCodec

    /**
     * Returns supported audio codecs
     */
    fun supportsDolbyDigitalPlus(): Boolean
    fun supportsDolbyAtmos(): Boolean
    fun supportsAc3(): Boolean
    fun supportsDts(): Boolean

    /**
     * @return Current HDCP Level
     */
    fun getDrmHdcpLevel(): VideoFormat

    /**
     * Returns whether AVC video playback is supported.
     *
     * @return True if AVC playback is supported, false otherwise.
     */
    fun supportsAvc(): Boolean

    /**
     * Returns the supported HDR types.
     */
    fun getHdrTypes(): List<HdrType>

    /**
     * Returns whether HDR playback is supported.
     *
     * @return True if HDR playback is supported, false otherwise.
     */
    fun supportsHdrPlayback(): Boolean

    /**
     * Returns supported drm types
     */
    fun getSupportedDrmTypes(): Set<CaptionStyleOption> {
        // Implementations that do not override this report no supported types.
        return emptySet<CaptionStyleOption>()
    }

    /**
     * Source of the override values that implementations consult for each capability check.
     */
    val testOverrides: TestOverrides

    /**
     * Returns whether the system has enough memory.
     *
     * @return true if the system has enough memory, false otherwise.
     */
    fun hasSufficientMemory(): Boolean

    /**
     * @return Boolean if the current display supports 4k
     */
    fun supports4kDisplay(): Boolean
}
