/*
 * Holds the default VAC, Freewheel bootstrap and Freewheel impression timeout values for
 * AdvertisingConfiguration.
 */
package com.sky.core.player.sdk.addon

internal class DefaultAdvertisingConfigurationTimeOuts {
    companion object {
        val VAC_DEFAULT_TIMEOUT = 2000L
        val FW_BOOTSTRAP_DEFAULT_TIMEOUT = 2000L
        val FW_IMPRESSION_DEFAULT_TIMEOUT = 10000L
    }
}
