/*
 * Creates a new ScreenRemainsLitPolicy on the stored Application for each call; no instance is
 * shared.
 */
package com.welravel.skystore.player.module;

import com.welravel.skystore.player.media.PowerManagementPolicy;
import com.welravel.skystore.player.media.ScreenRemainsLitPolicy;

public class PowerManagementModule {
    public static PowerManagementPolicy screenAlwaysOn() {
        return new ScreenRemainsLitPolicy(ApplicationModule.application());
    }
}
