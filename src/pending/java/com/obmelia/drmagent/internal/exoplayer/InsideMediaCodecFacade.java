/*
 * Adapts a MediaCodec so that secure input buffers go through the native DRM bridge and the
 * renderer learns whether to wait for keys. The codec is attached after construction by
 * setMediaCodec, which also caches the input buffers and whether the codec is a video decoder;
 * queueSecureInputBuffer needs both. setup replaces the content and builds the key-wait handler
 * used by shouldWaitForKeys, and only HLS content that isCencPR accepts ever waits.
 */
package com.obmelia.drmagent.internal.exoplayer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;

import com.obmelia.drmagent.internal.DRMContentImpl;
import com.lannebex.android.xoplayer.decoder.CryptoInfo;
import com.lannebex.android.xoplayer.mediacodec.MediaCodecRenderer;
import com.lannebex.android.xoplayer.mediacodec.SynchronousMediaCodecAdapter;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;

import java.nio.ByteBuffer;

public class InsideMediaCodecFacade extends SynchronousMediaCodecAdapter implements MediaCodecRenderer.MediaCodecFacade {

    private DRMContentImpl content;

    private KeyWaitUtil.KeyWaitHandler keyWaitHandler;

    private ByteBuffer[] inputBuffers;

    private boolean isVideo;

    /**
     * Constructs the facade for the given content; the codec is set later.
     *
     * @param content The content.
     */
    public InsideMediaCodecFacade(DRMContentImpl content) {
        // No codec exists yet; setMediaCodec fills the inherited codec field later.
        super(null);
        this.content = content;
    }

    public void setMediaCodec(MediaCodec codec) {
        this.codec = codec;
        try {
            inputBuffers = this.codec.getInputBuffers();

            isVideo = false;
            // getCodecInfo needs API 18; on older devices isVideo stays false.
            if (Build.VERSION.SDK_INT >= 18) {
                MediaCodecInfo codecInfo = codec.getCodecInfo();
                String[] types = codecInfo.getSupportedTypes();
                if (types != null && types.length > 0) {
                    // Only the first supported MIME type is checked, e.g. "video/avc" gives true
                    // and "audio/mp4a-latm" gives false.
                    isVideo = types[0].startsWith("video/");
                }
            }

        } catch (Exception e) {
            // Any failure while reading buffers or codec info surfaces as a NOT_SUPPORTED DRM
            // agent error.
            throw new DRMAgentException(e.getMessage(), DRMError.NOT_SUPPORTED, e);
        }
    }

    @Override
    public void queueSecureInputBuffer(int index, int offset, CryptoInfo info, long presentationTimeUs, int flags) {
        // Uses the buffer array cached in setMediaCodec, indexed by the codec's input index.
        ExoplayerNativeBridge.queueInputBuffer(content, codec, inputBuffers, index, offset, info, presentationTimeUs, flags, info.encryptedBlocks, info.clearBlocks, isVideo);
    }

    public void setup(DRMContentImpl content, int waitTime, int sleepTime) {
        this.content = content;
        keyWaitHandler = new KeyWaitUtil.KeyWaitHandler(content, waitTime, sleepTime);
    }

    @Override
    public boolean shouldWaitForKeys(boolean bufferEncrypted) {
        // Without content there is nothing to check keys for, so the renderer never waits.
        if (content == null) {
            return false;
        }

        switch (content.getDRMContentFormat()) {

            case HTTP_LIVE_STREAMING:
                // Save wait cycles unless the HLS content is PlayReady protected
                if (!ExoplayerNativeBridge.isCencPR(content)) {
                    return false;
                }
                // Relies on the handler built in setup, so setup must run before HLS PlayReady
                // content reaches this point.
                return KeyWaitUtil.waitForKeys(keyWaitHandler, bufferEncrypted);

            // Any non-HLS format is queued at once without waiting for keys.
            default:
                return false;
        }
    }
}
