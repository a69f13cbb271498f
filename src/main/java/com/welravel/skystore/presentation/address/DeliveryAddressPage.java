/*
 * Acts as the single-page stack for the delivery address flow. Each display method checks its
 * required arguments and then replaces the current screen with a new one built by Module. The
 * controller calls these methods to move between the selection, country, insertion and search
 * steps.
 */
package com.welravel.skystore.presentation.address;

import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.AddressInfo;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.support.arrow.checks.Preconditions;

import java.util.List;

/**
 * Simple one page screen stack for requesting the delivery address for making a purchase.
 */
class DeliveryAddressPage extends Page<CTAHandler.Dispatcher> {

    /**
     * selectedOffer is not checked and is passed on unchanged, so the selection screen may receive
     * null.
     */
    void displayAddressSelectionScreen(final PageController pageController,
                                       final List<AddressInfo> addresses,
                                       final AddressSelectionScreen.Mode mode,
                                       final OfferModel selectedOffer) {
        Preconditions.checkNotNull(pageController);
        Preconditions.checkNotNull(addresses);
        Preconditions.checkNotNull(mode);

        changeCurrentScreen(pageController, Module.addressSelectionScreen(addresses, mode, selectedOffer));
    }

    /**
     * userAddresses must be non-null, but only the offer is handed to the new country screen.
     */
    void displayCountrySelectionScreen(final PageController pageController,
                                       final UserAddressesContent userAddresses, final OfferModel selectedOffer) {
        Preconditions.checkNotNull(pageController);
        Preconditions.checkNotNull(userAddresses);

        changeCurrentScreen(pageController, Module.countrySelectionScreen(selectedOffer));
    }

    /**
     * Opens an empty insertion form for the chosen country, for manual entry or when search is
     * unavailable.
     */
    void displayAddressInsertionScreen(final PageController pageController, final CTAHandler.CountrySelector costumerCountry) {
        Preconditions.checkNotNull(pageController);
        Preconditions.checkNotNull(costumerCountry);

        changeCurrentScreen(pageController, Module.addressInsertionScreen(costumerCountry));
    }

    /**
     * Opens the insertion form prefilled with an address the server rejected, so the user can
     * correct it rather than start over.
     */
    void displayAddressInsertionScreen(final PageController pageController, final DeliveryAddressInfo deliveryAddress) {
        Preconditions.checkNotNull(pageController);
        Preconditions.checkNotNull(deliveryAddress);

        changeCurrentScreen(pageController, Module.addressInsertionScreen(deliveryAddress));
    }

    /**
     * Pass true when the previous search failed or found nothing, so the redisplayed screen shows
     * the error state.
     */
    void displayAddressSearchScreen(final PageController pageController, final boolean shouldDisplayError) {
        Preconditions.checkNotNull(pageController);

        changeCurrentScreen(pageController, Module.addressSearchScreen(shouldDisplayError));
    }

    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }
}
