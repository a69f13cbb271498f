/*
 * Reports whether setting the adult PIN succeeded or failed.
 */
package com.welravel.skystore.core.controller.listener;

public interface OnAdultPinSetListener {
    void onAdultPinFailure();

    void onAdultPinSetSuccess();
}
