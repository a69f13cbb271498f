/*
 * Builds a new AndroidDisplayInfo on the stored Application for each call; nothing is cached, so
 * callers get separate instances.
 */
package com.welravel.skystore.player.module;

import com.welravel.skystore.player.media.AndroidDisplayInfo;
import com.welravel.skystore.player.media.DisplayInfo;

public class DisplayInfoModule {
    public static DisplayInfo displayInfo() {
        return new AndroidDisplayInfo(ApplicationModule.application());
    }
}
