package com.sky.core.player.sdk.di

import androidx.media3.exoplayer.heuristics.AdaptivePlaybackSpeedController
import androidx.media3.exoplayer.heuristics.BufferBasedSpeedPolicy
import com.comcast.helio.api.player.BufferSpeedConfig
import com.comcast.helio.api.player.DefaultPlayerComponents
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerConfig
import com.sky.core.player.sdk.common.OverrideMode
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.UUID

/**
 * The DRM module's bindings: the DRM scheme is Widevine, and the player factory picks the engine's
 * components by the configured bitrate strategy, the heuristic ones taking their speed policy and
 * live estimator from the heuristics settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DrmModuleTest {

    private val di = DI { DrmModuleBindings.bind(this) }

    private val playerFactory: PlayerFactory get() = di.direct.instance()

    @Test
    fun theSchemeIsWidevineAndTheStrategyPicksThePlayerComponents() {
        val scheme = di.direct.instance<UUID>(tag = strings.StringDecoder.decode(38622))
        assertEquals(UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"), scheme)

        val heuristics = playerFactory.createPlayer(
            PlayerConfiguration(adaptiveBitrateStrategy = OverrideMode.HEURISTICS), PlayerConfig()
        )
        val default = playerFactory.createPlayer(PlayerConfiguration(), PlayerConfig())
        assertTrue(heuristics is DefaultPlayerComponents)
        assertTrue(default is DefaultPlayerFactory)
        assertFalse(default is DefaultPlayerComponents)
    }

    @Test
    fun heuristicsSettingsDriveTheSpeedPolicyAndTheEstimator() {
        fun suppliersOf(config: PlayerConfig) = playerFactory
            .createPlayer(PlayerConfiguration(adaptiveBitrateStrategy = OverrideMode.HEURISTICS), config)
            .createPlayerSuppliers()

        // Defaults: 0.94 under a 30 s buffer, 1.0 over 50 s, the last speed kept in between.
        val defaults = suppliersOf(PlayerConfig(bufferSpeedConfig = BufferSpeedConfig())).createSpeedControl()
        assertTrue(defaults is BufferBasedSpeedPolicy)
        assertEquals(0.94f, defaults.a(10_000_000L), 0f)
        assertEquals(0.94f, defaults.a(40_000_000L), 0f)
        assertEquals(1f, defaults.a(60_000_000L), 0f)
        assertEquals(1f, defaults.a(40_000_000L), 0f)

        // Configured thresholds are in ms: 5 s and 8 s.
        val configured = suppliersOf(
            PlayerConfig(bufferSpeedConfig = BufferSpeedConfig(minBufferMs = 8000, maxBufferMs = 5000, minSpeed = 1.1f, maxSpeed = 0.8f))
        ).createSpeedControl()
        assertEquals(0.8f, configured.a(4_000_000L), 0f)
        assertEquals(1.1f, configured.a(9_000_000L), 0f)

        // Without the settings the component factory's speed control and live estimator stay.
        val plain = suppliersOf(PlayerConfig())
        assertFalse(plain.createSpeedControl() is BufferBasedSpeedPolicy)
        assertFalse(plain.createEstimator() is AdaptivePlaybackSpeedController)
        assertTrue(suppliersOf(PlayerConfig(adaptiveEstimatorEnabled = true)).createEstimator() is AdaptivePlaybackSpeedController)
    }
}
