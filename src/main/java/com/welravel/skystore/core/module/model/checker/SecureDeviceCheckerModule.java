/*
 * Builds a secure device checker from the main app context and the DRM agent wrapper. The third
 * argument is true only when EnvironmentHelper does not report a debug environment.
 */
package com.welravel.skystore.core.module.model.checker;

import com.welravel.skystore.core.model.checker.ObmeLiaDeviceChecker;
import com.welravel.skystore.core.model.checker.SecureDeviceChecker;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.player.module.DrmAgentWrapperModule;

public class SecureDeviceCheckerModule {
    public static SecureDeviceChecker secureDeviceChecker() {
        return new ObmeLiaDeviceChecker(MainAppModule.mainAppContext(), DrmAgentWrapperModule.drmAgentWrapper(), !EnvironmentHelper.isDebug());
    }
}
