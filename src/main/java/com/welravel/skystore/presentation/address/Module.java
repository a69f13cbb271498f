/*
 * Holds factory methods that the page and controller use to build the address flow's page and
 * screens. Each call creates a fresh instance from the given arguments and keeps nothing between
 * calls.
 */
package com.welravel.skystore.presentation.address;

import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.AddressInfo;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;

import java.util.List;

class Module {

    static DeliveryAddressPage deliveryAddressPage() {
        return new DeliveryAddressPage();
    }

    /**
     * selectedOffer is passed through unchecked, so it can be null here.
     */
    static AddressSelectionScreen addressSelectionScreen(final List<AddressInfo> addresses,
                                                         final AddressSelectionScreen.Mode mode,
                                                         final OfferModel selectedOffer) {
        return new AddressSelectionScreen(addresses, mode, selectedOffer);
    }

    static CountrySelectionScreen countrySelectionScreen(final OfferModel selectedOffer) {
        return new CountrySelectionScreen(selectedOffer);
    }

    /**
     * This overload gives a blank form for the chosen country, and the next one gives a form
     * prefilled with a delivery address for correction.
     */
    static AddressInsertionScreen addressInsertionScreen(final CTAHandler.CountrySelector costumerCountry) {
        return new AddressInsertionScreen(costumerCountry);
    }

    static AddressInsertionScreen addressInsertionScreen(final DeliveryAddressInfo deliveryAddress) {
        return new AddressInsertionScreen(deliveryAddress);
    }

    /**
     * The flag controls whether the new search screen starts in its error state.
     */
    static AddressSearchScreen addressSearchScreen(final boolean shouldDisplayError) {
        return new AddressSearchScreen(shouldDisplayError);
    }

}
