/*
 * Supplies a media3 renderer that consumes nothing: render is empty and the renderer never reports
 * ready or ended. Its format check accepts a format only when the sample MIME type has a set
 * prefix and the container MIME type is video.
 */
package com.comcast.helio.offline

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.BaseRenderer
import androidx.media3.exoplayer.RendererCapabilities
import strings.StringDecoder

/**
 * A renderer that renders nothing and is never ready or ended.
 */
class OfflineDrmRenderer : BaseRenderer(10001) {

    private companion object {
        init {
            StringDecoder.register(OfflineDrmRenderer::class.java, 1146)
        }
    }

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        // Intentionally empty
    }

    override fun isEnded(): Boolean {
        return false
    }

    override fun isReady(): Boolean {
        return false
    }

    override fun supportsFormat(format: Format): Int {
        val mimeType = format.sampleMimeType
        return if (mimeType != null && mimeType.startsWith(StringDecoder.decode(22550)) && MimeTypes.isVideo(format.containerMimeType)) {
            // 4 is the format-handled support level, and the zero arguments report no adaptive and
            // no tunneling support.
            RendererCapabilities.create(4, 0, 0)
        } else {
            // A format support of 0 reports the type as unsupported, so the player picks another
            // renderer for it.
            RendererCapabilities.create(0, 0, 0)
        }
    }

    override fun getName(): String {
        return OfflineDrmRenderer::class.java.simpleName
    }
}
