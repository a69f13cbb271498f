package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.common.MimeTypes
import app.track.AudioTrack
import com.sky.core.player.sdk.common.AudioChannelLayout
import com.sky.core.player.sdk.util.HardwareCapabilities

/**
 * Works out the [AudioChannelLayout] of an engine audio track from its channel count and codec:
 * E-AC-3 with joint object coding is Atmos when the device plays Atmos.
 */
internal object ChannelLayoutMapper {

    fun resolveChannelType(sampleRate: Int, track: AudioTrack, capabilities: HardwareCapabilities): AudioChannelLayout {
        val atmos = track.mimeType == MimeTypes.AUDIO_E_AC3_JOC && capabilities.supportsDolbyAtmos()
        return when (track.channelCount) {
            1 -> AudioChannelLayout.MONO
            2 -> if (atmos) AudioChannelLayout.ATMOS else AudioChannelLayout.STEREO
            3, 4, 5 -> if (atmos) AudioChannelLayout.ATMOS else AudioChannelLayout.SURROUND
            6 -> if (atmos) AudioChannelLayout.ATMOS_5_1 else AudioChannelLayout.SURROUND_5_1
            8 -> if (atmos) AudioChannelLayout.ATMOS_7_1 else AudioChannelLayout.SURROUND_7_1
            else -> AudioChannelLayout.UNKNOWN
        }
    }
}
