/*
 * Callbacks for play or resume, more and send-to-set-top-box buttons.
 */
package com.welravel.skystore.presentation.pdp.listeners;

public interface OnButtonHolderActions {
    void onPlayResumeClicked();

    void onMoreClicked();

    void onSendToSTBClicked();
}
