/*
 * Declares the operations of a rate-app prompt controller, plus NO_OP, an instance on which every
 * method does nothing.
 */
package com.welravel.skystore.core.controller;

import android.app.Activity;

public interface RateAppController {

    void initialize(Activity activity);

    void add();

    void validate();

    void rateApp();

    void ignore();

    void showRateAppPopup();

    void reset();

    /**
     * Shared instance that callers can hold instead of null; every call on it returns at once with
     * no effect.
     */
    RateAppController NO_OP = new RateAppController() {
        @Override
        public void initialize(Activity activity) {

        }

        @Override
        public void add() {

        }

        @Override
        public void validate() {

        }

        @Override
        public void rateApp() {

        }

        @Override
        public void ignore() {

        }

        @Override
        public void showRateAppPopup() {

        }

        @Override
        public void reset() {

        }
    };
}
