/*
 * Defines the callbacks the address screens raise, the two selectable countries, and a Dispatcher
 * that screens call to reach a handler. Every fire method forwards to the matching handler method,
 * or does nothing when no handler is set.
 */
package com.welravel.skystore.presentation.address;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.models.user.details.AddressInfo;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.support.arrow.checks.Preconditions;

interface CTAHandler {

    void onAddressSelected(AddressInfo selectedAddress);
    void onAddNewAddress(AddressSelectionScreen.Mode mode);
    void onCountrySelected(CountrySelector country);
    void onSearchAddress(String postalCode);
    void onManuallyInputAddress();
    void onAddressProvided(DeliveryAddressInfo address);
    void onClose();

    /**
     * Each country code comes from a string resource read when the enum is first loaded, so the
     * app instance must exist by then.
     */
    enum CountrySelector {
        UK(MainAppModule.mainApp().getString(R.string.constant_gbr_label)),
        ROI(MainAppModule.mainApp().getString(R.string.constant_irl_label));

        private final String countryCode;

        CountrySelector(final String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        /**
         * An exact match against the UK code gives UK; every other value, including unknown codes,
         * gives ROI.
         */
        public static CountrySelector fromCode(String code) {
            return code.equals(UK.getCountryCode()) ? UK : ROI;
        }
    }

    class Dispatcher {
        /**
         * Dispatcher with no target: every fire call is silently dropped.
         */
        public static final Dispatcher NO_OP = new Dispatcher(null);

        /**
         * Rejects null, so only NO_OP ever has a null target.
         */
        public static Dispatcher newInstance(final CTAHandler handler) {
            Preconditions.checkNotNull(handler);
            return new Dispatcher(handler);
        }

        private final CTAHandler target;

        private Dispatcher(CTAHandler target) {
            this.target = target;
        }

        void fireOnAddressSelected(AddressInfo selectedAddress) {
            if (target != null) target.onAddressSelected(selectedAddress);
        }

        void fireOnAddNewAddress(AddressSelectionScreen.Mode mode) {
            if (target != null) target.onAddNewAddress(mode);
        }

        void fireOnCountrySelected(final CountrySelector country) {
            if (target != null) target.onCountrySelected(country);
        }

        void fireOnSearchAddress(String postalCode) {
            if (target != null) target.onSearchAddress(postalCode);
        }

        void fireOnManuallyInputAddress() {
            if (target != null) target.onManuallyInputAddress();
        }

        void fireOnAddressProvided(DeliveryAddressInfo address) {
            if (target != null) target.onAddressProvided(address);
        }

        void fireOnClose() {
            if (target != null) target.onClose();
        }
    }

}
