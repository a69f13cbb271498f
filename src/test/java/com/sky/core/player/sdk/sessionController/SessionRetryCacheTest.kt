/*
 * Drives SessionRetryCache against a reflection proxy of SessionController that records each call
 * as text, so every assertion compares the exact calls made and their order. Each test builds a
 * cache with the previous session's choices, hands it the new session's tracks or nothing, and
 * checks which select, volume or mute calls come out. The calls list keeps growing across several
 * calls within one test.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.CaptionFormat
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.util.ThreadScope
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.sky.core.player.sdk.common.AudioTrackRole

/**
 * What a retried session gets back from the one it replaces: the audio and subtitle choices when
 * the new session's tracks differ from them, and the volume and mute settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionRetryCacheTest {

    /**
     * Each entry is the method name followed by its arguments joined by commas, such as
     * selectSubtitle(3); a Float argument prints as 0.5.
     */
    private val calls = mutableListOf<String>()
    private val controller = Proxy.newProxyInstance(
        SessionController::class.java.classLoader, arrayOf(SessionController::class.java)
    ) { _, method, args ->
        calls += method.name + "(" + args.orEmpty().joinToString() + ")"
        null
    } as SessionController

    private val threadScope = ThreadScope()

    private fun audio(id: Int, selected: Boolean) =
        AudioTrackMetaData(id, "audio-$id", "en", 128_000, isSelected = selected, mediaCharacteristics = AudioTrackRole.newEmptySet())

    private fun subtitle(id: Int, language: String, format: CaptionFormat, selected: Boolean = false) =
        SubtitleTrackInfo(id, "sub-$id", language, isSelected = selected, format = format)

    @Test
    fun theRetriedSessionGetsTheChosenTracksBack() {
        // Audio 1 is selected in the new session, so the cached choice of 2 differs and is
        // applied. The cached subtitle's id 7 is absent from the new list, so only language and
        // format can match it.
        val cache = SessionRetryCache(
            selectedAudio = 2,
            selectedSubtitle = subtitle(7, "de", CaptionFormat.WebVTT),
        )
        val subtitles = listOf(
            subtitle(1, "en", CaptionFormat.WebVTT, selected = true),
            subtitle(2, "de", CaptionFormat.CEA_608),
            subtitle(3, "de", CaptionFormat.WebVTT),
        )

        cache.applyTracks(threadScope, listOf(audio(1, true), audio(2, false)), subtitles, controller)

        // The same format in the same language wins over the first track in that language.
        assertEquals(listOf("selectAudioTrack(2)", "selectSubtitle(3)"), calls)
    }

    @Test
    fun tracksAlreadyChosenOrMissingAreLeftAlone() {
        val cache = SessionRetryCache(selectedAudio = 1, selectedSubtitle = subtitle(7, "fr", CaptionFormat.WebVTT))

        cache.applyTracks(threadScope, listOf(audio(1, true)), listOf(subtitle(1, "en", CaptionFormat.WebVTT)), controller)
        // Audio 1 is already selected and there is no French subtitle, so nothing is called.
        assertEquals(emptyList<String>(), calls)

        // In the language but in another format: the language alone decides.
        cache.applyTracks(threadScope, emptyList(), listOf(subtitle(4, "fr", CaptionFormat.CEA_708)), controller)
        assertEquals(listOf("selectSubtitle(4)"), calls)
    }

    @Test
    fun volumeAndMuteAreAppliedOnlyWhenKept() {
        SessionRetryCache(selectedVolume = 0.5f, muteOn = true).applyVolume(threadScope, controller)
        // A cache built with defaults makes no calls, so both recorded entries come from the first
        // cache.
        SessionRetryCache().applyVolume(threadScope, controller)

        assertEquals(listOf("setVolume(0.5)", "setMuted(true)"), calls)
    }
}
