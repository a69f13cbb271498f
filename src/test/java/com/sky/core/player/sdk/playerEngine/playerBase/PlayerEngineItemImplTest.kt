/*
 * Tests the engine item end to end against streams served by a LocalStreamServer. Each test builds
 * the item over a test view, a HardwareCapabilities proxy that throws on every call, and a small
 * DI. It then loads a stream with loadAdBreak and waits with runUntil until the Recorder or the
 * item's state shows the result. start creates the server, installs the fake decoder and creates a
 * scope on the main dispatcher. stop releases the item, cancels that scope and closes the server.
 * The tests cover playing VOD to the end, pause, seek and resume, a failed load, choosing and
 * filtering audio tracks, client cues, and a live stream.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.download.PlayoutResponse
import app.error.PlayerException
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.api.PlayerViewProvider
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.AudioTrackProvider
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvcue.CvCue
import com.sky.core.player.sdk.cvcue.CvCueListener
import com.sky.core.player.sdk.cvcue.CvCueManagerImpl
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.cvcue.CvCueTriggerControllerImpl
import com.sky.core.player.sdk.cvcue.CvCueType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.trigger.PlayheadTriggerControllerImpl
import com.sky.core.player.sdk.ui.VideoSizeMode
import com.sky.core.player.sdk.util.HardwareCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import player.VideoPlayerView
import timing.TimeWindow
import java.lang.reflect.Proxy
import java.time.Duration
import com.comcast.helio.runUntil

/**
 * The engine item plays streams from a local server through the helio engine and reports to its
 * listener: state changes, progress, seekable range, tracks, pause/resume and seeks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the engine item needs no app of its own
class PlayerEngineItemImplTest {

    private lateinit var streams: LocalStreamServer
    private lateinit var scope: CoroutineScope
    /**
     * Null until newItem builds an item, so stop releases one only if the test created it.
     */
    private var item: PlayerEngineItemImpl? = null

    /**
     * The lists keep callbacks in arrival order. audio and subtitles keep only the latest report,
     * and paused and completed count their callbacks.
     */
    private class Recorder : PlayerEventListener {
        val states = mutableListOf<PlaybackState>()
        val progress = mutableListOf<Long>()
        val ranges = mutableListOf<TimeWindow>()
        val errors = mutableListOf<PlayerException>()
        var audio: List<AudioTrackMetaData> = emptyList()
        var subtitles: List<SubtitleTrackInfo> = emptyList()
        val seeks = mutableListOf<Long>()
        val seeksProcessed = mutableListOf<Pair<Long, Long>>()
        var paused = 0
        var completed = 0
        override fun onStateChanged(state: PlaybackState) { states += state }
        /**
         * Only the first position is kept; the position without SSA is dropped.
         */
        override fun onPlaybackProgress(currentTimeInMillis: Long, currentTimeWithoutSSAinMillis: Long) { progress += currentTimeInMillis }
        /**
         * Only the overall seekable range is kept; the main-content range is dropped.
         */
        override fun onSeekableRangeChanged(seekableTimeRange: TimeWindow, mainContentSeekableTimeRange: TimeWindow) { ranges += seekableTimeRange }
        override fun onError(error: PlayerException) { errors += error }
        override fun onTracksChanged(audioTracks: List<AudioTrackMetaData>, subtitleTracks: List<SubtitleTrackInfo>) {
            audio = audioTracks
            subtitles = subtitleTracks
        }
        override fun onSeekMainContent(seekPositionMainContentInMilliseconds: Long) { seeks += seekPositionMainContentInMilliseconds }
        override fun onSeekProcessed(seekPositionMainContentInMilliseconds: Long, seekPositionInMilliseconds: Long) {
            seeksProcessed += seekPositionMainContentInMilliseconds to seekPositionInMilliseconds
        }
        override fun onPlaybackPaused() { paused++ }
        override fun onPlaybackCompleted() { completed++ }
    }

    /** The video view as the SDK's VideoPlayerView makes it: a container with an overlay. */
    private class TestPlayerView(context: Context) : VideoPlayerView {
        private val container = FrameLayout(context)
        private val overlay = View(context)
        override fun getView(): View = container
        override fun createView(isProtectedContent: Boolean, requestPlayerAnimation: Boolean): View = container
        override fun getDebugViewView(): View? = null
        override fun getVideoContainer(): ViewGroup = container
        override fun setVideoSizeMode(videoSizeMode: VideoSizeMode) = Unit
        override fun createPlayerViews(isProtectedContent: Boolean, requestPlayerAnimation: Boolean, hasSecondaryOverlay: Boolean) =
            object : PlayerViewProvider {
                override fun getSurfaceView(): View? = null
                override fun getContainer(): ViewGroup = container
                override fun getOverlayView(): View = overlay
            }
    }

    @Before
    fun start() {
        streams = LocalStreamServer(segments = 4) // 8 s, two audio languages
        // The fake decoder is installed in each setup before any item is created.
        FakeAacDecoder.install()
        // SupervisorJob keeps one failing child from cancelling the others. Dispatchers.Main runs
        // on the main looper that Robolectric drives.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    @After
    fun stop() {
        // The item is released first, while the scope and the server still exist. Then the scope
        // is cancelled, and the server is closed last.
        item?.release()
        scope.cancel()
        streams.close()
    }

    /**
     * The audio rules and the cue controller are bound only when they are passed in; otherwise the
     * DI has no binding for them.
     */
    private fun kodein(audioRules: AudioTrackProvider? = null, cues: CvCueTriggerController? = null): DI {
        val playerScope = scope
        return DI {
            if (audioRules != null) bind<AudioTrackProvider>() with instance(audioRules)
            if (cues != null) bind<CvCueTriggerController>() with instance(cues)
            bind<Context>() with instance(RuntimeEnvironment.getApplication())
            // The test scope is bound under the tag that cl.i_2.a returns, so the tagged scope is
            // the same one that stop cancels.
            bind<CoroutineScope>(tag = cl.i_2.a(3563)) with instance(playerScope)
            // The playhead trigger controller is a singleton on the same test scope.
            bind<PlayheadTriggerController<PlayheadTrigger>>() with singleton { PlayheadTriggerControllerImpl(playerScope) }
        }
    }

    /** The engine item reads nothing of the device here. */
    private val capabilities = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader, arrayOf(HardwareCapabilities::class.java)
    ) { _, _, _ -> throw UnsupportedOperationException() } as HardwareCapabilities

    /**
     * The default configuration ticks every 100 ms, so progress callbacks come often enough for
     * runUntil. The new item is stored in item so that stop can release it.
     */
    private fun newItem(
        type: PlaybackType,
        config: PlayerConfiguration = PlayerConfiguration(tickIntervalFrequency = 100L),
        audioRules: AudioTrackProvider? = null,
        cues: CvCueTriggerController? = null,
    ): PlayerEngineItemImpl =
        PlayerEngineItemImpl(TestPlayerView(RuntimeEnvironment.getApplication()), capabilities, config, type, null, kodein(audioRules, cues))
            .also { item = it }

    @Test
    fun playsAVodStreamToTheEndWithItsEvents() {
        val recorder = Recorder()
        val item = newItem(PlaybackType.VOD)
        item.addPlayerListener(recorder)

        // The stream is loaded with an empty list and null as the last two arguments.
        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.dashUrl), emptyList(), null)
        runUntil { PlaybackState.FINISHED in recorder.states }

        assertEquals(emptyList<PlayerException>(), recorder.errors)
        // The first state reported must be LOADING, before PLAYING or FINISHED.
        assertEquals(PlaybackState.LOADING, recorder.states.first())
        assertTrue(recorder.states.toString(), recorder.states.containsAll(listOf(PlaybackState.PLAYING, PlaybackState.FINISHED)))
        assertEquals(1, recorder.completed)
        // At least one progress value must fall between 1 s and the 8 s length of the stream.
        assertTrue(recorder.progress.toString(), recorder.progress.any { it in 1_000L..8_000L })
        assertTrue(recorder.ranges.toString(), recorder.ranges.last().start == 0L && recorder.ranges.last().end in 7_900L..8_000L) // 4 segments of 2 s
        // The audio tracks are reported in the order en, then de.
        assertEquals(listOf("en", "de"), recorder.audio.map { it.language })
    }

    @Test
    fun pausesResumesAndSeeks() {
        val recorder = Recorder()
        val item = newItem(PlaybackType.VOD)
        item.addPlayerListener(recorder)
        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.dashUrl), emptyList(), null)
        // The test waits for PLAYING so that the pause acts on a stream that is actually playing.
        runUntil { item.playerState == PlaybackState.PLAYING }

        item.pause()
        runUntil { item.playerState == PlaybackState.PAUSED }
        assertEquals(PlaybackState.PAUSED, item.playerState)
        // Exactly one pause callback is expected for one pause call.
        assertEquals(1, recorder.paused)
        // the engine's own thread acknowledges the pause later with the position it stopped at
        var pausedAt = -1L
        var steady = 0
        // The position is read repeatedly until 10 reads in a row match the one before. For
        // example, 3120 and then eleven reads of 3160 in a row raise steady from 0 to 10, and
        // pausedAt ends as 3160.
        runUntil { item.getPosition().let { steady = if (it == pausedAt) steady + 1 else 0; pausedAt = it }; steady >= 10 }
        // After 500 ms more on the main looper the position must not have moved, so the late
        // acknowledgment does not shift it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(pausedAt, item.getPosition())

        // onSeekMainContent is checked straight after seekTo, without waiting, so it must be
        // called before seekTo returns.
        item.seekTo(5_000L, true)
        assertEquals(listOf(5_000L), recorder.seeks)
        assertTrue(recorder.states.toString(), PlaybackState.SEEKING in recorder.states)
        // The item stays PAUSED after the seek and settles on exactly 5000 ms.
        runUntil { item.playerState == PlaybackState.PAUSED && item.getPosition() == 5_000L }
        assertEquals(5_000L, item.getPosition())
        // No ad breaks were passed to loadAdBreak, so the main-content position and the overall
        // position are both 5000.
        assertEquals(listOf(5_000L to 5_000L), recorder.seeksProcessed)

        item.resume()
        // The test waits until the item is playing and a progress value past 5000 ms has arrived.
        runUntil { item.playerState == PlaybackState.PLAYING && recorder.progress.any { it > 5_000L } }
        assertTrue("at ${item.getPosition()}", item.getPosition() > 5_000L)
        assertTrue(recorder.progress.toString(), recorder.progress.any { it > 5_000L })
    }

    @Test
    fun aStreamThatCannotLoadEndsInAFatalErrorAtTheLastPosition() {
        val recorder = Recorder()
        val item = newItem(PlaybackType.VOD)
        item.addPlayerListener(recorder)
        // The manifest name is replaced with one the server does not have.
        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.dashUrl.replace("manifest.mpd", "missing.mpd")), emptyList(), null)
        runUntil { recorder.errors.isNotEmpty() }

        val error = recorder.errors.single()
        assertTrue(error.isFatal)
        assertTrue(error.code, error.code.isNotEmpty())
        // Playback never started, so the last known position is 0.
        assertEquals(0L, error.lastKnownPosition)
    }

    @Test
    fun selectsTheAudioTrackAsked() {
        val recorder = Recorder()
        // autoPlay is false so the German track can be selected before playback begins.
        val item = newItem(PlaybackType.VOD, PlayerConfiguration(autoPlay = false, tickIntervalFrequency = 100L))
        item.addPlayerListener(recorder)
        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.dashUrl), emptyList(), null)
        // The test waits until both tracks are reported so the index below can be found.
        runUntil { recorder.audio.size == 2 }

        // The index passed is the position of the German track in the list the Recorder last
        // received.
        item.selectAudioTrack(recorder.audio.indexOfFirst { it.language == "de" })
        item.play()
        // A request for German segment 3 shows that the engine is fetching the chosen track.
        runUntil { "/dash/deu/seg-3.m4s" in streams.requests }
        assertTrue(streams.requests.toString(), "/dash/deu/seg-3.m4s" in streams.requests)
    }

    @Test
    fun theSdkAudioRulesDecideWhichTracksTheEngineOffers() {
        val seen = mutableListOf<AudioTrackProvider.AudioTrackInfo>()
        // Keeps the German track only, by its language.
        val rules = AudioTrackProvider { tracks -> seen += tracks; tracks.filter { it.language == "de" } }
        val recorder = Recorder()
        val item = newItem(PlaybackType.VOD, audioRules = rules)
        item.addPlayerListener(recorder)
        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.dashUrl), emptyList(), null)
        runUntil { item.playerState == PlaybackState.PLAYING && "/dash/deu/seg-1.m4s" in streams.requests }

        // The rules are shown both languages, even though they keep only German.
        assertEquals(setOf("en", "de"), seen.map { it.language }.toSet())
        // The stream's audio sets have no roles.
        assertTrue(seen.all { it.characteristics.isEmpty() })
        // Only the German track is reported as selected.
        assertEquals(listOf("de"), recorder.audio.filter { it.isSelected }.map { it.language })
        // No English media segment is requested at all, not only not played.
        assertTrue(streams.requests.toString(), streams.requests.none { it.startsWith("/dash/eng/seg-") })
    }

    @Test
    fun clientCuesFireAsThePlayheadEntersAndLeavesThem() {
        // One cue controller on the test scope is shared by the cue manager and the item.
        val cueController = CvCueTriggerControllerImpl(scope)
        val cues = CvCueManagerImpl(cueController)
        val heard = mutableListOf<String>()
        cues.setCueListener(object : CvCueListener {
            override fun onCueAdded(cvCue: CvCue) { heard += "added ${cvCue.id}" }
            override fun onCueRemoved(cvCue: CvCue) { heard += "removed ${cvCue.id}" }
            override fun onCueRejected(cvCue: CvCue) { heard += "rejected ${cvCue.id}" }
        })
        // Times in seconds: a cue from 2 s to 4 s, and one that ends before it starts.
        assertTrue(cues.addCue(CvCue("title", CvCueType.values().first(), 2L, 4L, null, false, 0L)))
        // A cue that ends before it starts is refused: addCue returns false.
        assertFalse(cues.addCue(CvCue("broken", CvCueType.values().first(), 5L, 3L, null, false, 0L)))

        val item = newItem(PlaybackType.VOD, cues = cueController)
        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.dashUrl), emptyList(), null)
        runUntil { "removed title" in heard }

        // The rejection comes first because it happens inside addCue, before playback. The title
        // cue is added at 2 s and removed at 4 s.
        assertEquals(listOf("rejected broken", "added title", "removed title"), heard)
        // The cue ends at 4 s, so the playhead has reached at least 4000 ms when the removal is
        // heard.
        assertTrue(item.getPosition() >= 4_000L)
    }

    @Test
    fun playsALiveStreamWithAMovingPlayhead() {
        val recorder = Recorder()
        // The item is built for Linear playback to match the live playout below.
        val item = newItem(PlaybackType.Linear)
        item.addPlayerListener(recorder)

        // The live URL is loaded as a Linear playout.
        item.loadAdBreak(PlayoutResponse.createFromUrl(streams.liveDashUrl, PlaybackType.Linear), emptyList(), null)
        // At least three progress ticks are needed so that the increase check below compares at
        // least two pairs.
        runUntil { item.playerState == PlaybackState.PLAYING && recorder.progress.size >= 3 }

        assertEquals(emptyList<PlayerException>(), recorder.errors)
        assertEquals(PlaybackState.PLAYING, item.playerState)
        // The playhead keeps moving on a live stream.
        assertTrue(recorder.progress.toString(), recorder.progress.zipWithNext().all { (a, b) -> b > a })
    }
}
