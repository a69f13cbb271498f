// Stand-in for the DRM agent library's NativePlayerHelper, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.nativeplayer.smoothstreaming;

import com.obmelia.drmagent.internal.PlayerType;

public final class NativePlayerHelper {
    /** The native player plays what the agent opens. */
    public static void verifySupport(PlayerType playerType, Object manifest) {
    }
}
