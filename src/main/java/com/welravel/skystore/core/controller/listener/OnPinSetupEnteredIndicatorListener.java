/*
 * Receives the PINs entered during setup, with a simple-PIN flag and a rating, or the cancellation
 * of setup.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.models.catalog.RatingModel;

public interface OnPinSetupEnteredIndicatorListener {
    void onPinsEntered(final String transactPin, final boolean simplePin, final String adultPin, final RatingModel rating);

    void onPinSetupCancel();
}
