// Stand-in for a member of the engine's forked media3 DefaultTrackSelector that stock media3 1.8.0 lacks: whether an audio track is supported and within the selection's constraints.
package androidx.media3.exoplayer.trackselection

import androidx.media3.common.Format
import androidx.media3.exoplayer.RendererCapabilities

/**
 * True when the renderer supports [format] (or the parameters allow exceeding its capabilities)
 * and the format keeps to the parameters' audio channel count and bitrate limits, as media3's
 * own audio track choice judges it.
 */
fun DefaultTrackSelector.X(
    format: Format,
    formatSupport: Int,
    params: DefaultTrackSelector.Parameters,
): Boolean =
    RendererCapabilities.isFormatSupported(formatSupport, params.exceedRendererCapabilitiesIfNecessary) &&
        (format.channelCount == Format.NO_VALUE || format.channelCount <= params.maxAudioChannelCount) &&
        (format.bitrate == Format.NO_VALUE || format.bitrate <= params.maxAudioBitrate)
