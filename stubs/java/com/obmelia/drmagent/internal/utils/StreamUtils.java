// Stand-in for the DRM agent library's StreamUtils, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class StreamUtils {
    /** Copies the stream (stopping when the thread is interrupted) from offset on, in chunks; gives the bytes copied. */
    public static long copy(InputStream in, ByteArrayOutputStream out, int offset, int chunk) throws IOException, InterruptedException {
        in.skip(offset);
        final byte[] buffer = new byte[chunk];
        long total = 0;
        for (int n; (n = in.read(buffer)) != -1; total += n) {
            checkInterrupted();
            out.write(buffer, 0, n);
        }
        return total;
    }

    /** Copies up to length bytes of the stream into the buffer; gives the bytes copied. */
    public static long copy(InputStream in, int length, ByteBuffer buffer) throws IOException, InterruptedException {
        final byte[] chunk = new byte[8192];
        long total = 0;
        for (int n; total < length && (n = in.read(chunk, 0, (int) Math.min(chunk.length, length - total))) != -1; total += n) {
            checkInterrupted();
            buffer.put(chunk, 0, n);
        }
        return total;
    }

    private static void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
    }
}
