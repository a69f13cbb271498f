package com.sky.core.player.sdk.common.downloads

import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.HardwareCapabilities

/**
 * TrackSelector to select a [VideoTrack2] according to a [VideoQualityCap], along with [AudioTrack]s.
 *
 * It is possible to specify whether we have a video cap to apply or not.
 *
 * If we have a [VideoQualityCap.BitrateCap], the selector tries to select a [VideoTrack2]
 * with a bitrate close to the desired cap minus the bitrate of the first selected
 * [AudioTrack].
 *
 * If we have an [VideoQualityCap.UnlimitedCap], only the best [VideoTrack2] will be selected.
 */
class BitrateTrackSelector @JvmOverloads constructor(
    private val videoQualityCap: VideoQualityCap = VideoQualityCap.UnlimitedCap
) : TrackSelector {

    /**
     * Lazy, so CoreSDK is only queried when a BitrateCap path needs it.
     */
    private val capabilities: HardwareCapabilities by lazy {
        CoreSDK.getInstanceOrCreate().getPlayerCapabilities()
    }

    override fun selectTracks(
        tracks: Set<Track>,
        selection: SingleShotCallback<Set<Track>, Exception>
    ) {
        val supportedTracks = tracks.filter {
            it.isFormatSupported
        }.groupBy { it::class }
        // groupBy keys on the exact runtime class. A subclass instance lands under its own key and
        // is not picked up by these lookups.
        val audioTracks = supportedTracks[AudioTrack::class] as? List<AudioTrack> ?: emptyList()
        val videoLqTracks = supportedTracks[VideoTrack::class] as? List<VideoTrack> ?: emptyList()
        val textTracks = supportedTracks[TextTrack::class] as? List<TextTrack> ?: emptyList()
        val videoHqTracks = supportedTracks[VideoTrack2::class] as? List<VideoTrack2> ?: emptySet()

        val bestTracks = mutableSetOf<Track>()

        // Select all text tracks
        bestTracks.addAll(textTracks)

        // Select the widest video track
        videoLqTracks.maxByOrNull { it.width }?.let { bestTracks.add(it) }

        // If no bitrate cap is defined
        if (videoQualityCap is VideoQualityCap.UnlimitedCap) {
            // Select all audio tracks
            bestTracks.addAll(audioTracks)
            // Select the video with the highest bitrate
            videoHqTracks.maxByOrNull { it.bitrate }?.let { bestTracks.add(it) }
        } else if (videoQualityCap is VideoQualityCap.BitrateCap) {
            // Prefer tracks matching the preferred MIME type when the device supports them
            val canPlayDolbyDigitalPlus = capabilities.supportsDolbyDigitalPlus()
            val bestAudioTracks = audioTracks.groupBy {
                // All tracks without a language share one fallback key, so together they yield a
                // single best track.
                it.lang ?: cl.i_2.a(9485)
            }.mapValues { (_, tracks) ->
                val preferredTracks = tracks.filter {
                    (it.mimeType ?: cl.i_2.a(9485)).contains(cl.i_2.a(9486))
                }
                val otherTracks = tracks.filter {
                    !(it.mimeType ?: cl.i_2.a(9485)).contains(cl.i_2.a(9486))
                }
                // If this branch holds, non-preferred tracks are ignored. Otherwise preferred ones
                // are. If a language has only preferred tracks on a device without support, the
                // result is null, and filterNotNull drops it.
                return@mapValues if (canPlayDolbyDigitalPlus && preferredTracks.isNotEmpty()) {
                    preferredTracks.maxByOrNull { playerAudioTrack ->
                        playerAudioTrack.bitrate
                    }
                } else {
                    otherTracks.maxByOrNull { playerAudioTrack ->
                        playerAudioTrack.bitrate
                    }
                }
            }
            // Select the best audio track per language
            bestTracks.addAll(bestAudioTracks.values.filterNotNull())
            // Select a video based on the bitrate cap
            val availableBitrate = videoQualityCap.maxBitrate - (bestAudioTracks.values.firstOrNull()?.bitrate ?: 0)
            // Only the first language's audio bitrate is subtracted. For example, a cap of 5000000
            // with 128000 audio leaves 4872000. If no video fits, the lowest-bitrate one is taken
            // instead.
            val mostSuitableVideoTrack = videoHqTracks.filter {
                it.bitrate <= availableBitrate
            }.maxByOrNull {
                it.bitrate
            } ?: videoHqTracks.minByOrNull {
                it.bitrate
            }
            bestTracks.addAll(listOfNotNull(mostSuitableVideoTrack))
        }
        // Called synchronously, possibly with an empty set when no track format is supported.
        selection.onSuccess(bestTracks)
    }
}
