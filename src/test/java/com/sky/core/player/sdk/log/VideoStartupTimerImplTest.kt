package com.sky.core.player.sdk.log

import com.sky.core.player.sdk.sessionController.SessionStage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.LinkedList

/**
 * The session's event sink times the startup of a video: each kind of event's span and the time no
 * event accounts for, with each kind's share of the startup; stages done while prefetching count
 * for nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoStartupTimerImplTest {

    // The sink's work runs in launched coroutines; unconfined runs them at once.
    private fun sink(): EventSink = VideoStartupTimerImpl(DI {
        bind<CoroutineScope>(tag = cl.i_2.a(19703)) with instance(CoroutineScope(Dispatchers.Unconfined))
    })

    private fun <E : Event> E.at(elapsedMs: Long): E = apply { elapsedTime = elapsedMs }

    private fun startup(sink: EventSink) {
        sink.onEvent(Event.SessionEvent(SessionState.Started).at(1_000L))
        sink.onEvent(Event.OvpRequestEvent(RequestState.Requesting).at(1_100L))
        sink.onEvent(Event.OvpRequestEvent(RequestState.Responded).at(1_400L))
        sink.onEvent(Event.DrmStatusEvent(RequestState.Requesting).at(1_400L))
        sink.onEvent(Event.DrmStatusEvent(RequestState.Responded).at(1_500L))
        sink.onEvent(Event.SessionEvent(SessionState.Playing).at(2_000L))
    }

    private fun flush(sink: EventSink): Map<String, Long> {
        var groups: Map<String, Long>? = null
        sink.runCallback { groups = sink.groups.associate { it.group to it.duration } }
        return groups!!
    }

    @Test
    fun `a startup is timed per kind of event once the session plays`() {
        val sink = sink()
        startup(sink)

        val groups = flush(sink)
        assertEquals(300L, groups["OvpRequestEvent"])
        assertEquals(100L, groups["DrmStatusEvent"])
        assertEquals(1_000L, groups["SessionEvent"])
        // No monitoring spans: the whole startup is unaccounted for.
        assertEquals(0L, groups[cl.i_2.a(13433)])
        assertEquals(1_000L, groups[cl.i_2.a(13434)])
        // Shares of the timed kinds: 300 and 100 of 400.
        val label = sink.label!!
        assertTrue(label, label.contains(cl.i_2.a(13429) + 75 + cl.i_2.a(13430)))
        assertTrue(label, label.contains(cl.i_2.a(13429) + 25 + cl.i_2.a(13430)))
    }

    @Test
    fun `a stage done while prefetching takes no share of the startup`() {
        val sink = sink()
        sink.drainEvents(LinkedList(listOf(SessionStage.MakingPlayoutRequest)))
        startup(sink)

        flush(sink)
        val label = sink.label!!
        assertTrue(label, label.contains(cl.i_2.a(13429) + 0 + cl.i_2.a(13430)))
        assertTrue(label, label.contains(cl.i_2.a(13429) + 100 + cl.i_2.a(13430)))
    }
}
