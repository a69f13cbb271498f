package com.sky.core.player.sdk.util

import android.content.Context
import android.os.Build
import android.view.Display
import com.sky.core.player.sdk.common.HdrType
import display.DisplayManagerWrapper

/**
 * Base implementation for hardware capability detection.
 *
 * Checks display capabilities for HDR support.
 *
 * @property context The application context used to check device features.
 */
abstract class AbstractHardwareCapabilities(
    private val context: Context,
    private val displayManager: DisplayManagerWrapper,
    private val systemPropertiesProvider: PropertyLookup,
    private val sdkChecker: SdkVersionChecker,
) : TestOverrides {
    companion object

    /**
     * Retrieves the default display.
     */
    private fun getDefaultDisplay(): Display? = displayManager.getDisplay(Display.DEFAULT_DISPLAY)

    /**
     * Checks whether a system property overrides HDR detection on TV devices.
     */
    private fun isSystemOverridden(): Boolean {
        // Only TV devices consult the property; on other devices detection is never overridden.
        val systemOverridden: Boolean
        // If we know from the device feature system flags that this is a TV device
        if (DeviceFeatures.hasTelevisionFeature(context)) {
            val propertyValue = systemPropertiesProvider.get(cl.i_2.a(10545))
            // The override applies only when the property exactly equals a fixed value; a missing
            // property leaves detection on.
            systemOverridden = propertyValue != null && propertyValue == cl.i_2.a(10546)
        } else {
            systemOverridden = false
        }
        return systemOverridden
    }

    /**
     * Returns list of HDR formats supported by this device's display.
     *
     * @return List of supported HDR types (DOLBY_VISION, HDR_10, or SDR)
     */
    override fun overrideHdrTypes(): List<HdrType>
        {
            // SDR is always present, so the list is never empty even when HDR checks are skipped
            // or no display is found.
            val supportedHdrTypes =
                mutableListOf(HdrType.SDR).apply {
                    // Only check HDR capabilities on Android N+ where the API exists
                    if (sdkChecker.isSdkAtLeast(Build.VERSION_CODES.N)) {
                        // Returns from the apply block only, leaving the list with just SDR.
                        if (isSystemOverridden()) return@apply
                        // Without a default display no HDR types are added.
                        getDefaultDisplay()?.let { display ->
                            // Convert Android HDR type constants to HdrType enum
                            addAll(
                                display.hdrCapabilities.supportedHdrTypes
                                    .map { hdrType ->
                                        when (hdrType) {
                                            Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION -> HdrType.DOLBY_VISION
                                            // HDR10 and HDR10+ both map to HDR_10; unknown types
                                            // become SDR, which the distinct step then removes as
                                            // a duplicate.
                                            Display.HdrCapabilities.HDR_TYPE_HDR10,
                                            Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS -> HdrType.HDR_10
                                            else -> HdrType.SDR
                                        }
                                    })
                        }
                    }
                }
            // Duplicates from the mapping are dropped before sorting by ascending priority.
            return supportedHdrTypes.distinct().sortedWith(HdrTypeComparator())
        }

    /**
     * Comparator to sort HDR formats by ascending priority.
     */
    private class HdrTypeComparator : Comparator<HdrType> {
        /**
         * Ordered by the priority value only, lowest first.
         */
        override fun compare(
            val1: HdrType,
            val2: HdrType,
        ) = compareValues(val1.priority, val2.priority)
    }
}
