/*
 * Contract for guarding against mirroring: initialize starts watching and reports to the listener,
 * isConnected gives the latest state, and release stops watching.
 */
package com.welravel.skystore.core.model.restrictor;

import com.welravel.skystore.core.controller.listener.ScreenMirroringListener;
import com.welravel.skystore.player.drm.DrmAgentWrapper;

public interface ScreenMirroringRestriction {
    void initialize(DrmAgentWrapper drmAgentWrapper, ScreenMirroringListener listener);

    boolean isConnected();

    void release();
}
