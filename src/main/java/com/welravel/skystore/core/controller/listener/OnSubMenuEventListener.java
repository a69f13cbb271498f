/*
 * Asks the host to refresh a submenu fragment or handle a submenu selection request with a
 * visibility flag. NO_OP ignores both.
 */
package com.welravel.skystore.core.controller.listener;

import android.app.Fragment;

public interface OnSubMenuEventListener {
    OnSubMenuEventListener NO_OP = new OnSubMenuEventListener() {
        @Override public void refreshSubMenu(Fragment menuFragment) { /*no-op*/ }
        @Override public void onSubMenuSelectionRequest(int v) { /*no-op*/ }
    };

    void refreshSubMenu(final Fragment menuFragment);
    void onSubMenuSelectionRequest(final int visibilityFlag);
}
