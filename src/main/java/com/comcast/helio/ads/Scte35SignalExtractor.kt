/*
 * Scans every event of every period in a DASH manifest and pulls text from each payload with the
 * XML parser. Each text is paired with a clock-derived time, and all pairs go into one
 * AdSignalBundle, so the result has zero or one element.
 */
package com.comcast.helio.ads

import android.util.Log
import androidx.media3.exoplayer.dash.manifest.DashManifest
import com.comcast.helio.player.util.PlaybackClock
import app.signal.ManifestSignalParser

/** Extracts SCTE-35 messages from a [DashManifest]. */
internal class Scte35SignalExtractor(
    private val parser: XmlSignalParser,
    private val playbackClock: PlaybackClock
) : ManifestSignalParser<DashManifest> {
    override fun parseSignals(manifest: DashManifest): List<AdSignalBundle> {
        val entries = mutableListOf<Pair<Long, String>>()

        for (i in 0 until manifest.periodCount) {
            val period = manifest.getPeriod(i)
            for (eventStream in period.eventStreams) {
                for (event in eventStream.events) {
                    // Decodes the message bytes as UTF-8.
                    val eventString = String(event.messageData)
                    // Events whose payload yields no text are skipped.
                    val scte35Message = parser.extractText(eventString) ?: continue
                    Log.d(TAG, cl.i_2.a(12468) + manifest.availabilityStartTimeMs + cl.i_2.a(12469) + period.startMs)

                    // Every event in a period gets the period's start time, e.g. availability
                    // start 1,000,000 plus period start 30,000 gives 1,030,000.
                    val presentationTimeMs = manifest.availabilityStartTimeMs + period.startMs
                    val elapsedTimeMs = playbackClock.getElapsedMs(presentationTimeMs)

                    Log.d(TAG, cl.i_2.a(12470) + presentationTimeMs + cl.i_2.a(12471) + elapsedTimeMs + cl.i_2.a(12472))

                    entries.add(Pair(elapsedTimeMs, scte35Message))
                }
            }
        }

        // Returning emptyList here keeps AdSignalBundle's non-empty check from throwing.
        return if (entries.isEmpty()) emptyList() else listOf(AdSignalBundle(entries))
    }

    companion object {
        val TAG: String? = null

        init {
            // Fills in the string constants of this class.
            cl.i_2.a(Scte35SignalExtractor::class.java, 868)
        }
    }
}
