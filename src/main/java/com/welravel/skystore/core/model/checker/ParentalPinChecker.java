package com.welravel.skystore.core.model.checker;

/**
 * Checks parental pins and reports errors and lock-out through callbacks.
 */
public interface ParentalPinChecker {

    interface OnShowPinError {
        void execute(int tries);
    }

    /**
     * Called when a check leaves the pin locked out.
     */
    interface OnShowPinLocked {
        void execute();
    }

    boolean isPinLocked();

    boolean isAdultPinRequired(String parentalPin);

    /**
     * @param expectedPin The pin to check, typically entered by the user.
     * @param realPin The pin to check against.
     * @param noLivePlayback True if this is checked for offline playback, false otherwise.
     */
    boolean checkPin(String expectedPin, String realPin, boolean noLivePlayback,
                     OnShowPinError onShowPinError, OnShowPinLocked onShowPinLocked);

    /**
     * Stores a value derived from the pin for later checks without live playback.
     */
    void calculateAndSaveOffLinePinHash(String parentalPin);
}
