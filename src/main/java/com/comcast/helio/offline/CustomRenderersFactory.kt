/*
 * Builds the default renderer set and returns it with one OfflineDrmRenderer appended at the end.
 */
package com.comcast.helio.offline

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.metadata.MetadataOutput
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.video.VideoRendererEventListener

/** A DefaultRenderersFactory that adds an OfflineDrmRenderer to the default renderers.  */
internal class CustomRenderersFactory(context: Context) : DefaultRenderersFactory(context) {
    override fun createRenderers(
        eventHandler: Handler,
        videoRendererEventListener: VideoRendererEventListener,
        audioRendererEventListener: AudioRendererEventListener,
        textRendererOutput: TextOutput,
        metadataRendererOutput: MetadataOutput
    ): Array<Renderer> {
        // Renderers from the default factory keep their positions. The extra slot at index
        // renderers.size is the only one that reaches the else branch, so each call creates
        // exactly one new OfflineDrmRenderer.
        val renderers = super.createRenderers(
            eventHandler,
            videoRendererEventListener,
            audioRendererEventListener,
            textRendererOutput,
            metadataRendererOutput
        )

        // Append the OfflineDrmRenderer to the DefaultRenderers
        val customRenderers = Array<Renderer>(renderers.size + 1) { i ->
            val renderer = if (i in renderers.indices) {
                renderers[i]
            } else {
                OfflineDrmRenderer()
            }
            renderer!!
        }

        // This is a new array, one element longer than the default set.
        return customRenderers
    }
}
