/*
 * Actions offered after content fails to load: load again or go to downloads. NO_OP ignores both.
 */
package com.welravel.skystore.core.controller.listener;

public interface OnContentLoadErrorListener {
    OnContentLoadErrorListener NO_OP = new OnContentLoadErrorListener() {
        @Override public void loadContent() { /*no-op*/ }
        @Override public void goToDownloads() { /*no-op*/ }
    };

    void loadContent();

    void goToDownloads();
}
