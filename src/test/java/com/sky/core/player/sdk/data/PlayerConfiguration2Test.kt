/*
 * Checks the ad insertion mode that PlayerConfiguration2 picks for each playback type from its
 * optional SSAI configuration provider, and how withUpdatableAddons merges an SdkConfiguration.
 * The strategy tests share one entitlement key and a stub provider that gives the same proxy mode
 * whatever the type. The last test checks that an update yields a separate configuration and
 * leaves the original as it was.
 */
package com.sky.core.player.sdk.data

import ads3.AdInsertionMode
import ads3.ProxyConfig
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.SSAIConfigurationProvider
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How the player configuration picks an ad insertion mode per playback type, and its live add-on updates. */
class PlayerConfiguration2Test {

    private val key = EntitlementKey("provider", AppBrand.Now, "GB")

    /**
     * The stub ignores the playback type and returns the fixed mode, null included, so each
     * strategy sees one answer for every type.
     */
    private fun providerAnswering(config: ProxyConfig.ProxyMode?) = object : SSAIConfigurationProvider {
        override fun configurationForType(playbackType: CommonPlaybackType): ProxyConfig.ProxyMode? = config
    }

    @Test
    fun withoutSsaiProviderEveryTypeIsClientSide() {
        // With no provider at all, every CommonPlaybackType must resolve to AutomaticCSAI.
        val strategy = PlayerConfiguration2(key).createDefaultAdvertisingStrategyProvider()
        CommonPlaybackType.values().forEach {
            assertEquals(it.name, AdInsertionMode.AutomaticCSAI, strategy.strategyForType(it))
        }
    }

    @Test
    fun ssaiProviderChoosesPerType() {
        // The three providers answer with a VOD proxy, a VAM proxy and null, in that order.
        val vodProxy = PlayerConfiguration2(key, ssaiConfigurationProvider = providerAnswering(ProxyConfig.VodProxy("http://127.0.0.1/p", null, "http://127.0.0.1/v")))
            .createDefaultAdvertisingStrategyProvider()
        val vamProxy = PlayerConfiguration2(key, ssaiConfigurationProvider = providerAnswering(ProxyConfig.VamProxy("http://127.0.0.1/p", true)))
            .createDefaultAdvertisingStrategyProvider()
        val none = PlayerConfiguration2(key, ssaiConfigurationProvider = providerAnswering(null))
            .createDefaultAdvertisingStrategyProvider()

        // Live types ask the provider: only a VOD proxy gives manual SSAI.
        assertEquals(AdInsertionMode.ManualSSAI, vodProxy.strategyForType(CommonPlaybackType.Linear))
        // A VAM proxy and a null answer both give AutomaticSSAI for live types, and only a
        // VodProxy turns them into ManualSSAI.
        assertEquals(AdInsertionMode.AutomaticSSAI, vamProxy.strategyForType(CommonPlaybackType.SingleLiveEvent))
        assertEquals(AdInsertionMode.AutomaticSSAI, none.strategyForType(CommonPlaybackType.LiveStb))
        // On-demand types take manual SSAI from the provider's presence alone.
        assertEquals(AdInsertionMode.ManualSSAI, none.strategyForType(CommonPlaybackType.Vod))
        // Vod with a null answer and Clip with a VAM proxy both get ManualSSAI, so for on-demand
        // types the answer's content plays no part.
        assertEquals(AdInsertionMode.ManualSSAI, vamProxy.strategyForType(CommonPlaybackType.Clip))
        // Downloads stay client-side.
        assertEquals(AdInsertionMode.AutomaticCSAI, vodProxy.strategyForType(CommonPlaybackType.Download))
    }

    @Test
    fun updatableAddonsReplaceOnlyBoundaryAndAddonsAndKeepAppInfo() {
        // configValue is set after construction, so the test also covers a value assigned later
        // carrying over into the update.
        val original = PlayerConfiguration2(key, clientName = "client").apply {
            configValue = AppInfo("app", "1.0", "bundle", "42")
        }
        val boundary = EventBoundaryConfig(enableEventBoundaryEnforcement = true)
        // The SdkConfiguration supplies only the event boundary configuration.
        val updated = original.withUpdatableAddons(SdkConfiguration(eventBoundaryConfiguration = boundary))

        assertEquals(boundary, updated.eventBoundaryConfiguration)
        assertEquals("client", updated.clientName)
        assertEquals(original.configValue, updated.configValue)
        // The original's boundary stays null, which shows that withUpdatableAddons returns a new
        // object rather than changing this one.
        assertNull(original.eventBoundaryConfiguration)
    }
}
