/*
 * Wraps the shared DRM agent in a DrmAgentWrapper14 together with the external files directories,
 * or returns the NO_OP wrapper when the agent could not be created.
 */
package com.welravel.skystore.player.module;

import com.welravel.skystore.player.drm.DrmAgentWrapper;
import com.welravel.skystore.player.drm.DrmAgentWrapper14;
import com.lannebex.drmagent.DRMAgent;

public class DrmAgentWrapperModule {
    public static DrmAgentWrapper drmAgentWrapper() {
        DRMAgent drmAgent = DrmAgentModule.drmAgent();

        if (drmAgent != null) {
            return new DrmAgentWrapper14(drmAgent, DirectoryModule.externalFileDirectories());
        } else {
            return DrmAgentWrapper.NO_OP;
        }
    }
}
