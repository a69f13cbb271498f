package com.welravel.skystore.core.util;

import com.welravel.skystore.core.module.model.checker.MemoryCheckerModule;

/**
 * Whether the device has room left for a download.
 */
public final class CheckAvailableSpaceUtils {

    private CheckAvailableSpaceUtils() {
    }

    /**
     * True while the internal storage has any free space left.
     */
    public static boolean haveAvailableSpace() {
        return MemoryCheckerModule.androidMemoryChecker().getAvailableStorageSpace(false) > 0;
    }
}
