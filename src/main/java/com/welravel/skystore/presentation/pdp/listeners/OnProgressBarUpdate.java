/*
 * Requests to show or hide a progress bar.
 */
package com.welravel.skystore.presentation.pdp.listeners;

public interface OnProgressBarUpdate {

    void onShowProgressBar();

    void onHideProgressBar();
}
