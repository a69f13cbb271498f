package com.obmelia.drmagent.internal.exoplayer;

import android.media.MediaCodec;

import com.obmelia.drmagent.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.internal.DRMContentImpl;
import com.obmelia.drmagent.internal.DRMHeaderInfo;
import com.obmelia.drmagent.internal.NativeLayerException;
import com.obmelia.drmagent.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.internal.pool.ObjectPool;
import com.lannebex.android.xoplayer.decoder.CryptoInfo;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMScheme;

import java.nio.ByteBuffer;

/**
 * This class serves as a bridge between Xoplayer input buffers and the native DRM layer.
 */
public class ExoplayerNativeBridge {

    /**
     * Written right after the 4-byte size field of the fabricated box.
     */
    public static byte[] uuidTag = new byte[]{0x75, 0x75, 0x69, 0x64}; // size of 4, to be put after the box size.

    /**
     * Copied verbatim into the 16-byte key id field of every fabricated box.
     */
    private static final byte[] defaultKeyId = {(byte) 0xa2, (byte) 0x39, 0x4f, 0x52, 0x5a, (byte) 0x9b, 0x4f, 0x14, (byte) 0xa2, 0x44, 0x6c, 0x42, 0x7c, 0x64, (byte) 0x8d, (byte) 0xf4}; // size of 16

    /**
     * Fabricates the sample encryption box so native layer can use it to finish up decryption later.
     * We know how the sample encryption box looks like, so this is used to pass on the subsample structure
     * and initialization vector.
     *
     * <ul>
     * <li> 4 bytes for size of this box; </li>
     * <li> 4 bytes for tag "uuid"; </li>
     * <li> 16 bytes for default key id; </li>
     * <li> 4 bytes for flags (2 when subsamples are used); </li>
     * <li> 4 bytes for number of samples (always 1); </li>
     * <li> 8 bytes for IV; </li>
     * <li> 2 bytes for number of subsamples, if subsamples are used; and </li>
     * <li> 6 bytes per subsample, if subsamples are used. </li>
     * </ul>
     *
     * @return Prepared buffer which is exactly of the size of the box.
     */
    public static ByteBuffer fabricateSampleEncryptionBox(CryptoInfo cryptoInfo, DRMScheme drmScheme) {
        final boolean containsSubsample = usesSubSampleEncryption(cryptoInfo, drmScheme);

        // The fixed fields take 40 bytes, or 42 with the subsample count. Allocating 50 leaves
        // slack, and byte_pos tracks the real length. Example: 3 subsamples give a capacity of 68
        // and a box length of 60.
        int size = 50 + (containsSubsample && cryptoInfo.numBytesOfClearData != null ? cryptoInfo.numBytesOfClearData.length * 6 : 0);
        ByteBuffer byteBuffer = ObjectPool.getByteBufferObjectPool().acquireObject(size);

        int byte_pos = 0;

        // Placeholder for the box size, which is patched once the final length is known.
        byteBuffer.putInt(byte_pos);
        byte_pos += 4;

        byteBuffer.put(uuidTag);
        byte_pos += 4;

        byteBuffer.put(defaultKeyId);
        byte_pos += 16;

        byteBuffer.putInt(containsSubsample ? 2 : 0);
        byte_pos += 4;

        byteBuffer.putInt(1);
        byte_pos += 4;

        // Only the first 8 bytes of the IV are copied, so iv must hold at least 8 bytes.
        byteBuffer.put(cryptoInfo.iv, 0, 8);
        byte_pos += 8;

        if (containsSubsample) {

            // The count and each clear length are cast to short, so only their low 16 bits are
            // kept.
            byteBuffer.putShort((short) cryptoInfo.numSubSamples);
            byte_pos += 2;

            for (int i = 0; i < cryptoInfo.numSubSamples; i++) {
                byteBuffer.putShort((short) cryptoInfo.numBytesOfClearData[i]);
                byteBuffer.putInt(cryptoInfo.numBytesOfEncryptedData[i]);
                byte_pos += 6;
            }
        }

        // This absolute write leaves the position unchanged. The rewind and limit then expose
        // exactly byte_pos bytes, and the caller passes that as the buffer size.
        byteBuffer.putInt(0, byte_pos);
        byteBuffer.rewind();
        byteBuffer.limit(byte_pos);

        return byteBuffer;
    }

    /**
     * For PlayReady, subsample encryption is only used when the first subsample has clear bytes;
     * for other schemes any subsample means subsample encryption.
     */
    private static boolean usesSubSampleEncryption(CryptoInfo cryptoInfo, DRMScheme drmScheme) {
        // For PlayReady, numBytesOfClearData must be non-null whenever numSubSamples is above 0.
        return drmScheme == DRMScheme.PLAYREADY ?
                cryptoInfo.numSubSamples > 0 && cryptoInfo.numBytesOfClearData[0] > 0 :
                cryptoInfo.numSubSamples > 0;
    }

    public static native void queueInputBuffer(MediaCodec codec, ByteBuffer inputByteBuffer, long idaaHandle, long nativeHandle, CryptoInfo cryptoInfo, int index, int offset,
                                               int bufferSize, long presentationTimeUs, int flags, int optWidth, int optHeight, boolean isVideoTrackType, DRMContentImpl drmContent);

    public static native void queueInputBufferPlayReady(MediaCodec codec, ByteBuffer inputByteBuffer, long idaaHandle, long nativeHandle, byte[] key, ByteBuffer cibuffer, int cibuffsize,
                                                        int index, int offset, int bufferSize, long presentationTimeUs, int flags, boolean isVideoTrackType, DRMContentImpl drmContent);

    /**
     * Total payload is the clear bytes plus the encrypted bytes over all subsamples, or 0 without
     * subsamples. Example: clear {16, 0} and encrypted {1000, 512} give 1528.
     */
    public static int calculateBufferSize(CryptoInfo cryptoInfo) {
        int bufsize = 0;
        for (int i = 0; i < cryptoInfo.numSubSamples; i++) {
            bufsize += cryptoInfo.numBytesOfClearData[i];
            bufsize += cryptoInfo.numBytesOfEncryptedData[i];
        }
        return bufsize;
    }

    /**
     * Expose this data to be used by native layers
     *
     * @return the native handle corresponding to the first DRMHeaderInfo.
     */
    public static long bindAndResolveNativeHandle(DRMContent drmContent) {
        final DRMContentImpl drmContentImpl = (DRMContentImpl) drmContent;
        if (!drmContentImpl.isProtected()) {
            // Returns 0 for unprotected content, without binding native handles.
            return 0;
        }

        // Fetch relevant handles
        drmContentImpl.initializeIfUnbound();

        // Only the first header info is used
        return ((DRMHeaderInfo) drmContentImpl.getDrmHeaderInfos().get(0)).getNativeHandlePointer();
    }

    public static boolean isCencPR(DRMContent drmContent) {
        DRMContentImpl drmContentImpl = (DRMContentImpl) drmContent;
        // Content with no key extension manager also counts as CENC PlayReady.
        return drmContentImpl.getKeyExtensionManager() == null ||
                drmContentImpl.getKeyExtensionManager().getExtensionType() == KeyExtensionManager.EncryptionScheme.MS_PR_HLS;
    }

    public static void queueInputBuffer(DRMContent drmContent, MediaCodec codec, ByteBuffer[] byteBuffers, int index, int offset, CryptoInfo cryptoInfo, long presentationTimeUs, int flags,
                                        int optWidth, int optHeight, boolean isVideo) {
        DRMContentImpl drmContentImpl = (DRMContentImpl) drmContent;
        try {
            // Calculate required values before entering native layer
            final int bufsize = ExoplayerNativeBridge.calculateBufferSize(cryptoInfo);
            final long nativeHandle = ExoplayerNativeBridge.bindAndResolveNativeHandle(drmContent);
            final long idaaHandle = DRMAgentNativeBridge.nativeResolveDaandContextHandle();
            // Schemes other than PlayReady pass cryptoInfo to the native layer unchanged.
            if (drmContentImpl.getSelectedDRMScheme() != DRMScheme.PLAYREADY) {
                ExoplayerNativeBridge.queueInputBuffer(codec, byteBuffers[index], idaaHandle, nativeHandle, cryptoInfo, index, offset, bufsize, presentationTimeUs, flags, optWidth, optHeight, isVideo, drmContentImpl);
            } else {

                boolean isHls = false;
                // Only HLS content can take the in-place cryptoInfo path. Every other format gets
                // a fabricated sample encryption box.
                switch (drmContentImpl.getDRMContentFormat()) {
                    case HTTP_LIVE_STREAMING:
                        isHls = isCencPR(drmContentImpl);
                        break;
                }

                if (isHls) {
                    int clearLeadSize = 0;

                    if (!isVideo) {
                        // workaround for removing clear lead for hls/playready
                        if (cryptoInfo.numSubSamples == 1) {
                            // Audio with a single subsample is sent with no clear lead. The
                            // original length is saved so it can be put back after the call.
                            clearLeadSize = cryptoInfo.numBytesOfClearData[0];
                            cryptoInfo.numBytesOfClearData[0] = 0;
                        }
                    } else {
                        // workaround for video - shorten the clear lead by one byte so that playready can decrypt
                        if (cryptoInfo.numBytesOfClearData[0] > 0)
                            cryptoInfo.numBytesOfClearData[0]--;
                    }

                    // Passes 0 for the optional width and height on this path.
                    ExoplayerNativeBridge.queueInputBuffer(codec, byteBuffers[index], idaaHandle, nativeHandle, cryptoInfo, index, offset, bufsize, presentationTimeUs, flags, 0, 0, isVideo, drmContentImpl);

                    // Restore the clear lead size
                    if (!isVideo && cryptoInfo.numSubSamples == 1) {
                        // Puts the audio clear lead back so cryptoInfo again matches the sample.
                        cryptoInfo.numBytesOfClearData[0] = clearLeadSize;
                    }
                } else {
                    // Prepare sample blob
                    ByteBuffer ciBuffer = ExoplayerNativeBridge.fabricateSampleEncryptionBox(cryptoInfo, drmContentImpl.getSelectedDRMScheme());
                    try {
                        ExoplayerNativeBridge.queueInputBufferPlayReady(codec, byteBuffers[index], idaaHandle, nativeHandle, cryptoInfo.key, ciBuffer, ciBuffer.limit(), index, offset, bufsize,
                                presentationTimeUs, flags, isVideo, drmContentImpl);
                    } finally {
                        // Clean up
                        ObjectPool.getByteBufferObjectPool().releaseObject(ciBuffer);
                    }
                }
            }
        } catch (NativeLayerException e) {
            // A native exception carries its own DRMError. Any other failure is reported as an
            // internal media player error. Both are reported to the content and then rethrown.
            drmContentImpl.handleError(e.getDRMError(), e);
            throw e;
        } catch (Throwable throwable) {
            drmContentImpl.handleError(DRMError.MEDIA_PLAYER_INTERNAL_ERROR, throwable);
            throw throwable;
        }
    }

}
