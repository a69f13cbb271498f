// Stand-in for the DRM agent library's RevocationDataLoader, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal;

/** The PlayReady revocation data that the agent ships; this stand-in ships none. */
public final class RevocationDataLoader {
    public static byte[] load() {
        return new byte[0];
    }
}
