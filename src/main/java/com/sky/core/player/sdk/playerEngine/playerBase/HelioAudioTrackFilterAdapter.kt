/*
 * Adapts the Helio audio filter to an AudioTrackProvider. Each AudioTrack is wrapped so the
 * provider can read its codecs as label, its language, its channel layout and its role flags. The
 * provider's chosen tracks are then unwrapped back to the original AudioTrack objects.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.api.player.trackselection.AudioTrackFilter
import com.sky.core.player.sdk.common.AudioChannelLayout
import com.sky.core.player.sdk.common.AudioTrackProvider
import com.sky.core.player.sdk.common.AudioTrackRole
import com.sky.core.player.sdk.common.fromBitmask
import com.sky.core.player.sdk.util.HardwareCapabilities
import app.track.AudioTrack
import app.track.SelectableTrack
import java.util.EnumSet

internal class HelioAudioTrackFilterAdapter(
    private val audioTrackFilter: AudioTrackProvider,
    private val capabilities: HardwareCapabilities
) : AudioTrackFilter {

    override fun filter(audioTracks: List<AudioTrack>): List<AudioTrack> {
        val wrapped = audioTracks.map { AudioTrackWrapper(it, capabilities) }
        val selected = audioTrackFilter.selectTracks(wrapped)
        // Only results that are AudioTrackWrapper instances are unwrapped, and any other
        // AudioTrackInfo the provider returns is dropped. The output keeps the provider's order.
        return selected.filterIsInstance<AudioTrackWrapper>().map(AudioTrackWrapper::track)
    }

    class AudioTrackWrapper(
        val track: AudioTrack,
        val capabilities: HardwareCapabilities
    ) : AudioTrackProvider.AudioTrackInfo {

        override val label: String?
            get() = track.codecs

        override val language: String
            get() = track.language.orEmpty()

        override val channelLayout: AudioChannelLayout
            get() = ChannelLayoutMapper.resolveChannelType(track.sampleRate, track, capabilities)

        /**
         * A track that is not a SelectableTrack, or that has no format, counts as role flags 0
         * before fromBitmask converts them.
         */
        override val characteristics: EnumSet<AudioTrackRole>
            get() = ((track as? SelectableTrack)?.format?.roleFlags ?: 0).fromBitmask()
    }
}
