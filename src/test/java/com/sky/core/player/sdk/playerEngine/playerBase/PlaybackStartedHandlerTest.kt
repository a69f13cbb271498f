/*
 * Tests the handler that reports loaded bytes to the metrics listener. The load helper builds a
 * completed-load event from a data type, a track type, a format and a byte count. Five such loads
 * go through the handler, and the test checks which of them reach the listener, in what order,
 * with what id, with what byte count and with what URI.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import com.comcast.helio.subscription.LoadCompletedEvent
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The session's metrics hear the bytes of each video media segment the engine loads, named by the
 * segment's track; other loads are not counted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlaybackStartedHandlerTest {

    /**
     * Each entry holds the id, the URI and the byte count of one report, in the order the reports
     * arrive.
     */
    private val loaded = mutableListOf<Triple<String?, Uri, Long>>()
    private val handler = PlaybackStartedHandler(object : PlaybackMetricsListener {
        override fun onBytesLoaded(id: String?, uri: Uri, bytesLoaded: Long) { loaded += Triple(id, uri, bytesLoaded) }
    })

    /**
     * The URI includes the byte count, so each event can be told apart. The event's loaded-bytes
     * value is that same count, and the media time runs from 0 to 2000.
     */
    private fun load(dataType: Int, trackType: Int, format: Format?, bytes: Long): LoadCompletedEvent {
        val uri = Uri.parse("http://127.0.0.1/seg-$bytes.m4s")
        val info = LoadEventInfo(1L, DataSpec(uri), uri, emptyMap(), 0L, 10L, bytes)
        return LoadCompletedEvent(null, info, MediaLoadData(dataType, trackType, format, C.SELECTION_REASON_UNKNOWN, null, 0L, 2_000L))
    }

    @Test
    fun videoMediaLoadsAreCountedByTheirTrack() {
        handler(load(C.DATA_TYPE_MEDIA, C.TRACK_TYPE_VIDEO, Format.Builder().setId("video-1").build(), 1_000L))
        // This format has no id but has a bitrate of 800000, and the handler reports that as the
        // id "800000".
        handler(load(C.DATA_TYPE_MEDIA, C.TRACK_TYPE_VIDEO, Format.Builder().setAverageBitrate(800_000).setPeakBitrate(800_000).build(), 2_000L))
        // A video load with a null format is still counted, with a null id.
        handler(load(C.DATA_TYPE_MEDIA, C.TRACK_TYPE_VIDEO, null, 3_000L))
        // An audio segment and a manifest are not counted.
        handler(load(C.DATA_TYPE_MEDIA, C.TRACK_TYPE_AUDIO, Format.Builder().setId("audio-1").build(), 4_000L))
        handler(load(C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null, 5_000L))

        // Only the three video media loads appear: the audio media load and the manifest load are
        // both dropped.
        assertEquals(listOf("video-1", "800000", null), loaded.map { it.first })
        assertEquals(listOf(1_000L, 2_000L, 3_000L), loaded.map { it.third })
        assertEquals(Uri.parse("http://127.0.0.1/seg-1000.m4s"), loaded.first().second)
    }
}
