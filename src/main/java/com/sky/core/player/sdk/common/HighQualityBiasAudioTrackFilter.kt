package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.util.HardwareCapabilities
import strings.StringDecoder

/**
 * Concrete implementation of [AudioTrackProvider] that picks one audio track per language and
 * characteristics group.
 *
 * Within each group, if the device supports it and tracks with a specific label exist, only those
 * are kept; otherwise those tracks are removed. The remaining tracks are ordered by channel layout
 * and then by codec name, and the first one is selected.
 *
 * @property capabilities The hardware capabilities of the device, used to make informed
 * filtering decisions.
 */

class HighQualityBiasAudioTrackFilter(private val capabilities: HardwareCapabilities) : AudioTrackProvider {


    override fun selectTracks(tracks: List<AudioTrackProvider.AudioTrackInfo>): List<AudioTrackProvider.AudioTrackInfo> {

        // Lower values sort first, so ATMOS_7_1 (1) beats SURROUND_5_1 (4) and STEREO (7).
        fun layoutOrder(layout: AudioChannelLayout): Int = when (layout) {
            AudioChannelLayout.ATMOS_7_1 -> 1
            AudioChannelLayout.SURROUND_7_1 -> 2
            AudioChannelLayout.ATMOS_5_1 -> 3
            AudioChannelLayout.SURROUND_5_1 -> 4
            AudioChannelLayout.ATMOS -> 5
            AudioChannelLayout.SURROUND -> 6
            AudioChannelLayout.STEREO -> 7
            AudioChannelLayout.MONO -> 8
            AudioChannelLayout.UNKNOWN -> Int.MAX_VALUE // keep unknowns last
        }

        // Breaks layout ties by label rank, so a label ranked 10 beats one ranked 30.
        fun nameOrder(name: String?): Int = when (name) {
            StringDecoder.decode(7402) -> 10
            StringDecoder.decode(7401) -> 20
            StringDecoder.decode(7403) -> 21
            StringDecoder.decode(7404) -> 30
            else -> Int.MAX_VALUE // keep unknowns last
        }

        // An insertion-ordered set, so results follow each group's first appearance in the input,
        // and equal tracks are kept once.
        val tracksUnique = mutableSetOf<AudioTrackProvider.AudioTrackInfo>()

        val tracksPerLanguage = tracks.groupBy { it.language + it.characteristics }.mapValues { entry ->
            val labelledTracks = entry.value.filter { it.label == StringDecoder.decode(7406) }
            // Labelled tracks are kept alone only when Dolby Digital Plus is supported and at
            // least one exists; otherwise they are removed from the group.
            if (!capabilities.supportsDolbyDigitalPlus() || labelledTracks.isEmpty()) {
                entry.value - labelledTracks.toSet()
            } else {
                labelledTracks
            }
        }

        tracksPerLanguage.forEach { language ->

            val tracksOrdered = language.value
                .sortedWith(compareBy<AudioTrackProvider.AudioTrackInfo> { layoutOrder(it.channelLayout) }
                    .thenBy { nameOrder(it.label) })

            // The sort is stable, so tracks tied on both ranks keep input order and the earliest
            // wins.
            tracksOrdered.firstOrNull()?.let { tracksUnique.add(it) }
        }

        return tracksUnique.toList()
    }
}
