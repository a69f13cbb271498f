/*
 * Receives the back, browse and sign-in clicks from an about-us screen.
 */
package com.welravel.skystore.core.controller.listener;

public interface AboutUsIndicatorListener {
    void onActionHeaderBackClicked();

    void onBrowseClicked();

    void onSignInClicked();
}
