/*
 * Reports that the parental PIN was validated or that entry was cancelled.
 */
package com.welravel.skystore.core.controller.listener;

public interface OnParentalPinValidatedListener {
    void onParentalPinValidated();

    void cancelled();
}
