// Stand-in for the DRM agent library's CacheEntry, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class CacheEntry {
    public final String key;
    public final String method;
    public final int responseCode;
    public final String headers;
    private final byte[] data;

    public CacheEntry(String key, String method, int responseCode, String headers, byte[] data) {
        this.key = key;
        this.method = method;
        this.responseCode = responseCode;
        this.headers = headers;
        this.data = data;
    }

    public int getContentLength() {
        return data.length;
    }

    public byte[] getData() {
        return data;
    }

    public InputStream openStream() {
        return new ByteArrayInputStream(data);
    }
}
