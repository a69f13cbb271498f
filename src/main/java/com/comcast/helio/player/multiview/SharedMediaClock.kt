/*
 * Acts as one clock for several audio renderers by forwarding position and playback parameters to
 * whichever renderer is attached. Only one renderer is attached at a time, and attaching another
 * replaces it.
 */
package com.comcast.helio.player.multiview

import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.MediaClock
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer

internal class SharedMediaClock : MediaClock {

    private companion object {
        private val DEFAULT_PLAYBACK_PARAMETERS = PlaybackParameters(1f)
    }

    private var playbackParameters: PlaybackParameters? = null
    private var attachedRenderer: MediaCodecAudioRenderer? = null

    override fun getPositionUs(): Long {
        // Reports 0 while no renderer is attached.
        return attachedRenderer?.getPositionUs() ?: 0
    }

    fun attachRenderer(rendererToAttach: MediaCodecAudioRenderer) {
        // Parameters set while no renderer was attached are stored, so a newly attached renderer
        // picks up the current speed.
        playbackParameters?.let(rendererToAttach::setPlaybackParameters)
        attachedRenderer = rendererToAttach
    }

    fun isRendererAttached(renderer: MediaCodecAudioRenderer) = attachedRenderer === renderer

    override fun setPlaybackParameters(playbackParameters: PlaybackParameters) {
        attachedRenderer?.setPlaybackParameters(playbackParameters)
        this.playbackParameters = playbackParameters
    }

    override fun getPlaybackParameters(): PlaybackParameters {
        // Falls back to speed 1 when no renderer is attached.
        return attachedRenderer?.playbackParameters ?: DEFAULT_PLAYBACK_PARAMETERS
    }
}
