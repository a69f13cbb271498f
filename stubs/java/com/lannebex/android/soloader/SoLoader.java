// Stand-in for the DRM agent library's native library loader (SoLoader), which the tree lacks; written from its callers.
package com.lannebex.android.soloader;

import android.content.Context;

public final class SoLoader {
    public static void init(Context context, int flags) {
    }

    /** Loads the library from the host's library path. */
    public static boolean loadLibrary(String shortName) {
        System.loadLibrary(shortName);
        return true;
    }
}
