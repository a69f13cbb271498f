/*
 * Turns ad timing tags in an HLS playlist into ad signals. toSignals keeps only the tags that
 * start with a fixed prefix and uses regexes to pull a numeric time and an ad id from each one. It
 * maps the time through the playback clock and returns either a single AdSignalBundle of (elapsed
 * ms, id) pairs or an empty list when no tag matches.
 */
package com.comcast.helio.source.hls

import android.util.Log
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist
import app.signal.SignalSource
import app.signal.TypedSignal
import com.comcast.helio.ads.AdSignalBundle
import com.comcast.helio.player.util.PlaybackClock
import strings.StringDecoder

internal class HlsManifestSignalGenerator<T : HlsPlaylist>(
    private val playbackClock: PlaybackClock
) : SignalSource<T> {

    companion object {
        init {
            StringDecoder.register(HlsManifestSignalGenerator::class.java, 795)
        }

        val TAG: String = HlsManifestSignalGenerator::class.java.simpleName
    }

    private fun String.extractGroup(
        regex: String,
        defaultValue: String = StringDecoder.decode(15408)
    ): String {
        // Returns capture group 1 of the first match, or defaultValue when the pattern does not
        // match at all.
        return Regex(regex).find(this)?.groupValues?.get(1) ?: defaultValue
    }

    override fun toSignals(manifest: T): List<TypedSignal<*>> {
        return manifest.tags
            .filter { it.startsWith(StringDecoder.decode(15411)) }
            .map { timeTag ->
                val epochMs = (timeTag.extractGroup(StringDecoder.decode(15412), StringDecoder.decode(15413))
                    .toDouble() * 1000).toLong()
                val adStartTimeMs = playbackClock.getElapsedMs(epochMs)
                val adId = timeTag.extractGroup(StringDecoder.decode(15414))
                Log.d(TAG, StringDecoder.decode(15415) + epochMs + StringDecoder.decode(15416) + adStartTimeMs + StringDecoder.decode(15417))
                Log.d(TAG, StringDecoder.decode(15418) + adId)
                adStartTimeMs to adId
            }.takeIf { it.isNotEmpty() }
            ?.let { adBreakTimestampsMs ->
                listOf(AdSignalBundle(adBreakTimestampsMs))
            }
            ?: emptyList()
    }
}
