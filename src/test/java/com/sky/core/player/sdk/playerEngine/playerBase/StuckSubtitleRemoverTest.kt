package com.sky.core.player.sdk.playerEngine.playerBase

import android.os.Looper
import app.download.PlayoutResponse
import com.sky.core.player.sdk.common.CaptionFormat
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.di.UtilsModuleBindings
import com.sky.core.player.sdk.trigger.PlayheadTriggerControllerImpl
import com.sky.core.player.sdk.util.ScteSignalSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A VOD stream's SCTE-35 signals schedule a subtitle clear just before each splice, which clears
 * the closed captions a little after the splice when CEA captions are on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StuckSubtitleRemoverTest {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val triggers = PlayheadTriggerControllerImpl(scope)

    /** The SDK's own signal parser, as its utilities module binds it. */
    private val parser: ScteSignalSource = DI { UtilsModuleBindings(this) }.direct.instance()

    private var cleared = 0
    private val remover = StuckSubtitleRemover(triggers, parser, scope) { cleared++ }

    @After
    fun stop() = scope.cancel()

    // The cue decoder's alphabet, as the decoder reads it; a character outside it stands for 63.
    private val alphabet = cl.i_2.a(9308)

    /** Writes the fields (width in bits, value) in wire order as cue text for the decoder. */
    private fun cue(vararg fields: Pair<Int, Long>): String {
        val bits = StringBuilder()
        for ((width, value) in fields) {
            for (i in width - 1 downTo 0) bits.append((value ushr i) and 1L)
        }
        while (bits.length % 24 != 0) bits.append('0')
        return bits.chunked(6).joinToString("") {
            val group = it.toInt(2)
            if (group == 63) "/" else alphabet[group].toString()
        }
    }

    /** A provider-advertisement cue (as in AdCueGeneratorTest), which the SDK's parser accepts. */
    private val providerAdCue = cue(
        8 to 0xFC, 1 to 0, 1 to 0, 2 to 0, 12 to 0, 8 to 0, 1 to 0, 6 to 7,
        33 to 8589934591, 8 to 0, 12 to 0, 12 to 0,
        8 to 0, 16 to 16, 8 to 0, 8 to 0, 32 to 0, 32 to 0,
        8 to 2, 8 to 0, 32 to 0, 32 to 0,
        1 to 0, 7 to 3, 1 to 1, 1 to 1, 1 to 1, 5 to 16,
        7 to 31, 33 to 8589934588,
        8 to 1, 8 to 1, 8 to 0xFC,
        8 to 0x30, 8 to 0, 8 to 0,
        32 to 0
    )

    private fun captions(format: CaptionFormat) = SubtitleTrackInfo(0, "English", "en", format = format)

    private fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun aVodSpliceClearsCeaCaptionsJustAfterIt() {
        remover.onPlayoutResponse(PlayoutResponse.createFromUrl("http://127.0.0.1/vod.mpd", PlaybackType.VOD))
        remover.onTextTrackChanged(captions(CaptionFormat.CEA_608))
        remover.onSubtitleSignals(listOf(5_000L to providerAdCue))

        // The clear is scheduled 100 ms before the splice, once however often the signal comes.
        remover.onSubtitleSignals(listOf(5_000L to providerAdCue))
        assertEquals(listOf(4_900L), triggers.triggers.map { it.startTime })

        triggers.notifyTriggersInPlayheadRange(4_800L..4_950L)
        runUntil { cleared > 0 }
        assertEquals(1, cleared)
    }

    @Test
    fun liveStreamsAndOtherCaptionsAreLeftAlone() {
        // Live: no clear is scheduled at all.
        remover.onPlayoutResponse(PlayoutResponse.createFromUrl("http://127.0.0.1/live.mpd", PlaybackType.Linear))
        remover.onTextTrackChanged(captions(CaptionFormat.CEA_608))
        remover.onSubtitleSignals(listOf(5_000L to providerAdCue))
        assertTrue(triggers.triggers.isEmpty())

        // VOD with WebVTT captions: the clear is scheduled but finds nothing to clear.
        remover.onPlayoutResponse(PlayoutResponse.createFromUrl("http://127.0.0.1/vod.mpd", PlaybackType.VOD))
        remover.onTextTrackChanged(captions(CaptionFormat.WebVTT))
        remover.onSubtitleSignals(listOf(5_000L to providerAdCue))
        triggers.notifyTriggersInPlayheadRange(4_800L..4_950L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(0, cleared)

        // Leaving VOD drops the scheduled clears.
        assertEquals(listOf(4_900L), triggers.triggers.map { it.startTime })
        remover.onPlayoutResponse(PlayoutResponse.createFromUrl("http://127.0.0.1/live.mpd", PlaybackType.Linear))
        assertTrue(triggers.triggers.isEmpty())
    }

    @Test
    fun theCaptionsAreClearedWhenTheTriggerFiresBeforeTheSplice() {
        remover.onPlayoutResponse(PlayoutResponse.createFromUrl("http://127.0.0.1/vod.mpd", PlaybackType.VOD))
        remover.onTextTrackChanged(captions(CaptionFormat.CEA_708))
        remover.onSubtitleSignals(listOf(5_000L to providerAdCue))

        // The trigger 100 ms before the splice clears the captions then, before the splice is reached.
        triggers.notifyTriggersInPlayheadRange(4_800L..4_950L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(1, cleared)
    }
}
