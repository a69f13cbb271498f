/*
 * Answers player capability queries by combining a UHD check from the DeviceCapabilityChecker with
 * the HDR list from testOverrides. testOverrides returns the injected hardware object unless a
 * subclass overrides it. getHdrTypes is final, so every subclass gets the same rule: without UHD
 * support, only entries whose isHdr is false are kept, and SDR-type entries pass through.
 */
package com.sky.core.player.sdk.util

import com.sky.core.player.sdk.common.CaptionStyleOption
import com.sky.core.player.sdk.common.DeviceCapabilityChecker
import com.sky.core.player.sdk.common.DeviceCapabilityType
import com.sky.core.player.sdk.common.HdrType

/**
 * Base player capabilities implementation.
 *
 * Combines device capability checks with hardware-level HDR support.
 */
internal abstract class AbstractPlayerCapabilities(
    private val buildPropProvider: BuildPropProvider,
    private val deviceCapabilityChecker: DeviceCapabilityChecker,
    private val hardware: TestOverrides,
): HardwareCapabilities {
    override fun getSupportedDrmTypes(): Set<CaptionStyleOption> = emptySet()

    final override fun getHdrTypes(): List<HdrType> {
        return if (isUhdSupported) {
            testOverrides.overrideHdrTypes()
        } else {
            testOverrides.overrideHdrTypes().filter { !it.isHdr }
        }
    }

    override val testOverrides: TestOverrides
        get() = hardware

    /**
     * This is recomputed on every read, so each getHdrTypes call asks the checker again.
     */
    private val isUhdSupported: Boolean
        get() = deviceCapabilityChecker.isCapabilitySupported(DeviceCapabilityType.UHD, buildPropProvider)
}
