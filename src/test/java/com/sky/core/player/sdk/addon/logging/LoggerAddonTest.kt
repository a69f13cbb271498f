package com.sky.core.player.sdk.addon.logging

import app.errors.PlayerError
import app.errors.PlayerFailureException
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.internal.util.LogLevel
import com.sky.core.player.addon.common.internal.util.Logger2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import strings.StringDecoder

/**
 * The logging add-on, as the add-on factory adds it when the app asks for logging: session,
 * playback and error events are written to the add-on logger of its namespace at their levels,
 * and a player error passes through unchanged.
 */
class LoggerAddonTest {

    private val lines = mutableListOf<Triple<String, LogLevel, String?>>()

    private val injector = object : CommonDi {
        override val di = DI {
            bind<Logger2>() with factory { namespace: String ->
                object : Logger2 {
                    override fun log(logLevel: LogLevel, msg: () -> String?) { lines += Triple(namespace, logLevel, msg()) }
                }
            }
        }
    }

    @Test
    fun sessionPlaybackAndErrorEventsAreLogged() {
        val addon = LoggerAddon(namespace = "player", injector = injector)
        val error = PlayerError("P-1", "decoder failed")

        addon.sessionWillStart(null)
        addon.nativePlayerWillPlay()
        addon.bitrateChanged(3_000_000)
        addon.frameRateChanged(25f)
        assertSame(error, addon.nativePlayerDidError(error))
        addon.nativePlayerDidWarning(PlayerFailureException("stall"))

        assertEquals(setOf("player"), lines.map { it.first }.toSet())
        assertEquals(
            listOf(LogLevel.Debug, LogLevel.Debug, LogLevel.Debug, LogLevel.Verbose, LogLevel.Debug, LogLevel.Warning),
            lines.map { it.second }
        )
        assertEquals(StringDecoder.decode(33200) + "3000000", lines[2].third)
        assertEquals(StringDecoder.decode(33210) + error, lines[4].third)
    }
}
