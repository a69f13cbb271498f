/*
 * Builds the renderer array for a media3 player in a fixed order: one metric-collecting video
 * renderer, then either one standard audio renderer or several multiview audio renderers sharing
 * one clock, then one text renderer, a configurable number of metadata renderers and one camera
 * motion renderer. createRenderers calls private helpers in sequence, and each one appends to a
 * single shared list, so a renderer's index in the result follows the call order. Each audio
 * renderer gets its own newly built audio sink, configured from the constructor flags. Text and
 * metadata renderers deliver output on the event handler's looper.
 */
package com.comcast.helio.player.wrappers

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import androidx.media3.exoplayer.audio.setOffloadMode
import androidx.media3.exoplayer.mediacodec.DefaultMediaCodecAdapterFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.metadata.MetadataOutput
import androidx.media3.exoplayer.metadata.MetadataRenderer
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.exoplayer.video.spherical.CameraMotionRenderer
import com.comcast.helio.performance.MediaCodecMetricCollectorVideoRenderer
import com.comcast.helio.player.multiview.MultiviewAudioRenderer
import com.comcast.helio.player.multiview.SharedMediaClock
import com.comcast.helio.subscription.EventSubscriptionManager

/**
 * A [RenderersFactory] implementation.
 *
 * By default, it builds a list of a [MediaCodecMetricCollectorVideoRenderer], a [MediaCodecAudioRenderer],
 * a [TextRenderer], [MetadataRenderer]s and a [CameraMotionRenderer].
 * However, it can be configured to use [MultiviewAudioRenderer]s instead of a single [MediaCodecAudioRenderer].
 */
internal class HelioRenderersFactory(
    private val context: Context,
    private val eventSubscriptionManager: EventSubscriptionManager,
    private val audioRenderers: Int = 1,
    private val metadataRenderers: Int = 1,
    private val mediaCodecSelector: MediaCodecSelector = MediaCodecSelector.DEFAULT,
    private val mediaCodecAdapterFactory: MediaCodecAdapter.Factory = DefaultMediaCodecAdapterFactory(),
    private val enableDecoderFallback: Boolean = false,
    private val allowedVideoJoiningTimeMs: Long = 5000L,
    private val enableFloatOutput: Boolean = false,
    private val enableAudioTrackPlaybackParams: Boolean = false,
    private val enableOffload: Boolean = false
) : RenderersFactory {

    /**
     * With the defaults the result holds 5 renderers. With audioRenderers = 3 and
     * metadataRenderers = 2 it holds 1 video, 3 audio, 1 text, 2 metadata and 1 camera motion
     * renderer, which is 8.
     */
    override fun createRenderers(
        eventHandler: Handler,
        videoRendererEventListener: VideoRendererEventListener,
        audioRendererEventListener: AudioRendererEventListener,
        textRendererOutput: TextOutput,
        metadataRendererOutput: MetadataOutput
    ): Array<Renderer> {
        // All helpers append to this one list instead of returning their own, so reordering the
        // calls below changes renderer indices.
        val renderersList = ArrayList<Renderer>()
        addVideoRenderer(
            eventHandler,
            videoRendererEventListener,
            renderersList
        )
        buildAudioRenderers(eventHandler, audioRendererEventListener, renderersList)
        addTextRenderer(textRendererOutput, eventHandler.looper, renderersList)
        addMetadataRenderers(metadataRendererOutput, eventHandler.looper, renderersList)
        addSphericalProcessor(renderersList)
        return renderersList.toTypedArray()
    }

    private fun addVideoRenderer(
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        out: ArrayList<Renderer>
    ) {
        // The decoder selector, adapter factory and fallback flag are the same ones the audio
        // renderers get, so both kinds pick codecs the same way; joining time defaults to 5000 ms.
        out.add(
            MediaCodecMetricCollectorVideoRenderer(
                context,
                mediaCodecAdapterFactory,
                mediaCodecSelector,
                allowedVideoJoiningTimeMs,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY,
                eventSubscriptionManager
            )
        )
    }

    private fun buildAudioRenderers(
        eventHandler: Handler,
        eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>
    ) {
        // Only counts above 1 take the multiview path; 1, 0 or a negative count each yield exactly
        // one MediaCodecAudioRenderer.
        if (audioRenderers > 1) {
            addMultiViewAudioRenderers(eventHandler, eventListener, out)
        } else {
            addAudioRenderer(eventHandler, eventListener, out)
        }
    }

    private fun addAudioRenderer(
        eventHandler: Handler,
        eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>
    ) {
        out.add(
            MediaCodecAudioRenderer(
                context,
                mediaCodecAdapterFactory,
                mediaCodecSelector,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                buildAudioSink()
            )
        )
    }

    private fun addMultiViewAudioRenderers(
        eventHandler: Handler,
        eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>
    ) {

        // A new clock is made on each call, and it is shared only by the multiview renderers built
        // in that same call.
        val sharedMediaClock = SharedMediaClock()

        // Each iteration calls buildAudioSink again, so no two renderers share a sink.
        repeat(audioRenderers) {
            out.add(
                MultiviewAudioRenderer(
                    context,
                    mediaCodecAdapterFactory,
                    mediaCodecSelector,
                    enableDecoderFallback,
                    eventHandler,
                    eventListener,
                    buildAudioSink(),
                    sharedMediaClock
                )
            )
        }
    }

    /**
     * Audio capabilities are read from the context each time a sink is built, not once per
     * factory.
     */
    private fun buildAudioSink(): DefaultAudioSink = DefaultAudioSink.Builder(context)
        .setAudioCapabilities(AudioCapabilities.getCapabilities(context))
        .setEnableFloatOutput(enableFloatOutput)
        .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
        .setOffloadMode(
            when (enableOffload) {
                // The boolean offload flag is turned into the integer that setOffloadMode takes:
                // true gives 1, false gives 0.
                true -> 1
                false -> 0
            }
        )
        .build()

    private fun addTextRenderer(
        output: TextOutput,
        outputLooper: Looper,
        out: ArrayList<Renderer>
    ) {
        out.add(TextRenderer(output, outputLooper))
    }

    private fun addMetadataRenderers(
        output: MetadataOutput,
        outputLooper: Looper,
        out: ArrayList<Renderer>
    ) {
        // A count of 0 or less adds no metadata renderer.
        repeat(metadataRenderers) {
            out.add(MetadataRenderer(output, outputLooper))
        }
    }

    private fun addSphericalProcessor(out: ArrayList<Renderer>) {
        // Added last, so it always takes the final index of the array.
        out.add(CameraMotionRenderer())
    }

    companion object {
        /**
         * Passed as the dropped-frame count argument of the video renderer.
         */
        private const val MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY = 50
    }
}
