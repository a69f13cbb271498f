/*
 * Builds a new NexPlayerWrapper16 for each call from the stored Application and a fresh display
 * info object.
 */
package com.welravel.skystore.player.module;

import com.welravel.skystore.player.media.NexPlayerWrapper;
import com.welravel.skystore.player.media.NexPlayerWrapper16;

public class NexPlayerWrapperModule {
    public static NexPlayerWrapper nexPlayerWrapper() {
        return new NexPlayerWrapper16(ApplicationModule.application(), DisplayInfoModule.displayInfo());
    }
}
