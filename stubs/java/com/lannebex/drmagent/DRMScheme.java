// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

import java.util.List;

public enum DRMScheme {
    CLEARTEXT,
    PLAYREADY,
    WIDEVINE;

    /** Folds the schemes into one int, one bit per scheme (bit = ordinal). */
    public static int toSingleInteger(final List<DRMScheme> drmSchemes) {
        int result = 0;
        if (drmSchemes != null) {
            for (DRMScheme scheme : drmSchemes) {
                if (scheme != null) {
                    result |= 1 << scheme.ordinal();
                }
            }
        }
        return result;
    }
}
