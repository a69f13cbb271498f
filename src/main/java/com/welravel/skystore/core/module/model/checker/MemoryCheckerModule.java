/*
 * Supplies a memory checker whose buffer is the memory_checking_buffer integer resource, read
 * again each time a new AndroidMemoryChecker is built.
 */
package com.welravel.skystore.core.module.model.checker;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.checker.AndroidMemoryChecker;
import com.welravel.skystore.core.model.checker.MemoryChecker;
import com.welravel.skystore.core.module.MainAppModule;

public class MemoryCheckerModule {
    public static MemoryChecker androidMemoryChecker() {
        return new AndroidMemoryChecker(MainAppModule.resources().getInteger(R.integer.memory_checking_buffer));
    }
}
