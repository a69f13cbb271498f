/*
 * Converts the track info from a HelioVideoEngine into the SDK's audio, subtitle and video track
 * descriptions. Each public getter reads player?.trackInfo and returns an empty list when the
 * player or its track info is null. Audio tracks get a channel layout from resolveChannelType,
 * which checks the hardware capabilities, and an id made of the track name plus that layout's
 * label. Audio and subtitle ids both pass through extractTrackName, and selection flags compare
 * track ids with the engine's default tracks.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.api.HelioVideoEngine
import com.sky.core.player.sdk.common.AudioChannelLayout
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.CaptionFormat
import com.sky.core.player.sdk.common.CaptionType
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.common.TrackRoleMapper
import com.sky.core.player.sdk.common.VideoRendition
import com.sky.core.player.sdk.util.HardwareCapabilities
import strings._Strings
import app.track.AudioTrack
import app.track.TextTrack

object PlayerEngineTrackUtils {

    private fun isCurrentAudioTrack(player: HelioVideoEngine?, audioTrack: AudioTrack): Boolean {
        return audioTrack.id == player?.trackInfo?.defaultAudioTrack?.id
    }

    /**
     * True only when the track's MIME type matches one of two decoded values and the hardware also
     * reports AC-3 support.
     */
    private fun isAtmosCapable(audioTrack: AudioTrack, cap: HardwareCapabilities): Boolean =
        (audioTrack.mimeType == _Strings.decode(3226) || audioTrack.mimeType == _Strings.decode(3227)) &&
            cap.supportsAc3()

    private fun isCurrentTextTrack(player: HelioVideoEngine?, textTrack: TextTrack): Boolean {
        return textTrack.id == player?.trackInfo?.defaultTextTrack?.id
    }

    /**
     * Any MIME type that matches none of the three decoded values maps to UNKNOWN instead of
     * failing.
     */
    private fun mimeTypeToCaptionFormat(mimeType: String): CaptionFormat = when (mimeType) {
        _Strings.decode(3230) -> CaptionFormat.WebVTT
        _Strings.decode(3228) -> CaptionFormat.CEA_708
        _Strings.decode(3229) -> CaptionFormat.CEA_608
        else -> CaptionFormat.UNKNOWN
    }

    /**
     * The layout suffix is added only for a known layout, so an UNKNOWN layout leaves just the
     * extracted track name.
     */
    private fun buildTrackLabel(audioTrack: AudioTrack, channelType: AudioChannelLayout): String =
        buildString {
            append(extractTrackName(audioTrack.id))
            if (channelType != AudioChannelLayout.UNKNOWN) {
                append("${_Strings.decode(3231)}${channelType.label}")
            }
        }

    /**
     * When the decoded separator is present, only the second segment after the split is kept. Text
     * before the first separator and any segments after the second are dropped.
     */
    private fun extractTrackName(rawLabel: String): String = if (rawLabel.contains(_Strings.decode(3233))) {
        rawLabel.split(_Strings.decode(3233))[1]
    } else {
        rawLabel
    }

    /**
     * Maps a channel count to a layout and switches 3 to 8 channels to the Atmos variants when
     * isAtmosCapable holds. For example, 6 channels gives ATMOS_5_1 on a capable track and
     * SURROUND_5_1 otherwise. Counts of 0 or less, or above 8, give UNKNOWN.
     */
    fun resolveChannelType(
        channelCount: Int,
        track: AudioTrack,
        capabilities: HardwareCapabilities,
    ): AudioChannelLayout = when (channelCount) {
        1 -> AudioChannelLayout.MONO
        2 -> AudioChannelLayout.STEREO
        3, 4, 5 -> if (isAtmosCapable(track, capabilities)) AudioChannelLayout.ATMOS else AudioChannelLayout.SURROUND
        6, 7 -> if (isAtmosCapable(track, capabilities)) AudioChannelLayout.ATMOS_5_1 else AudioChannelLayout.SURROUND_5_1
        8 -> if (isAtmosCapable(track, capabilities)) AudioChannelLayout.ATMOS_7_1 else AudioChannelLayout.SURROUND_7_1
        else -> {
            AudioChannelLayout.UNKNOWN
        }
    }

    fun getAudioTracks(player: HelioVideoEngine?, capabilities: HardwareCapabilities): List<AudioTrackMetaData> {
        return player?.trackInfo?.let { inf ->
            val defaultVideoTrack = inf.defaultVideoTrack
            inf.audioTracks.mapIndexed { idx, track ->
                val channelType = track.channelCount.let { resolveChannelType(it, track, capabilities) }
                // isDefault is reported on its own and is also the fallback for isSelected when
                // the engine exposes no default video track.
                val isDefault = isCurrentAudioTrack(player, track)
                AudioTrackMetaData(
                    index = idx,
                    id = buildTrackLabel(track, channelType),
                    label = track.label,
                    channelCount = track.channelCount,
                    language = track.language,
                    isSelected = defaultVideoTrack?.let { track.id == it.id } ?: isDefault,
                    isHidden = track.isHidden,
                    channelType = channelType,
                    roles = TrackRoleMapper.fromBitmask(track.roleFlags),
                    format = track.codecs,
                    sampleRateHz = track.sampleRate.takeIf { it > 0 },
                    isDefault = isDefault,
                )
            }
        } ?: emptyList()
    }

    fun getTextTracks(
        player: HelioVideoEngine?,
        preferredFormat: CaptionType? = null,
    ): List<SubtitleTrackInfo> {
        val result = mutableListOf<SubtitleTrackInfo>()
        // A null preferredFormat accepts every caption format; otherwise the track's format must
        // support the requested type. Tracks whose label contains the decoded marker are dropped,
        // but index keeps the track's position in the engine's full list, so indices can skip
        // values.
        player?.trackInfo?.textTracks?.forEachIndexed { idx, track ->
            val captionFormat = mimeTypeToCaptionFormat(track.mimeType)
            val applicable = preferredFormat?.let { captionFormat.supportsType(it) } ?: true
            if (!track.label.contains(_Strings.decode(3237)) && applicable) {
                result.add(
                    SubtitleTrackInfo(
                        index = idx,
                        id = extractTrackName(track.id),
                        name = track.label,
                        language = track.language,
                        isSelected = isCurrentTextTrack(player, track),
                        format = captionFormat,
                        isAccessible = track.isAccessible,
                    ),
                )
            }
        }
        return result
    }

    /**
     * Copies the id, frame rate, width and height of each video track, in engine order.
     */
    fun getVideoTracks(player: HelioVideoEngine?): List<VideoRendition> {
        return player?.trackInfo?.videoTracks?.map { track ->
            VideoRendition(
                trackId = track.id,
                frameRate = track.frameRate,
                width = track.width,
                height = track.height,
            )
        } ?: emptyList()
    }
}
