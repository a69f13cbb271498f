/*
 * Declares one yes-or-no check, isConnected, implemented by the mirroring checker.
 */
package com.welravel.skystore.core.model.checker;

public interface ScreenMirroringChecker {

    boolean isConnected();
}
