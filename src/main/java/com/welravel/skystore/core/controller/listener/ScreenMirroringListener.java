/*
 * Told when a secondary screen connects.
 */
package com.welravel.skystore.core.controller.listener;

public interface ScreenMirroringListener {
    void onSecondaryScreenConnected();
}
