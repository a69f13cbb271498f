/*
 * Navigation callbacks the startup presenter calls to open the first screen.
 */
package com.welravel.skystore.app.controller.view;

public interface StartupView {
    public void navigateToLandingPage();
    public void navigateToBrowse();
}
