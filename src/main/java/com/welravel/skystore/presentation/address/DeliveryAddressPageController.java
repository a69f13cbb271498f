/*
 * Runs the delivery address flow as an activity and returns the chosen address to the activity
 * that started it. Callers launch it with getNavigationIntent, which puts the user addresses and
 * the selected offer into intent extras. Those extras are the shared state, and each callback
 * reads them again. onDisplayInitialScreen picks the first screen, and the handler set in
 * onSetupCTADispatcher moves between screens as the user acts, running address search and
 * validation through the services proxy. Each accepted address ends in finishWithResult, which
 * sets RESULT_OK, while close just finishes the activity.
 */
package com.welravel.skystore.presentation.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.AddressInfo;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.presentation.address.legacyinterop.services.ValidateAddress;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;
import com.welravel.skystore.services.platform.platform.SearchAddresses;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.Log;

import java.util.Collections;
import java.util.List;

public class DeliveryAddressPageController extends PageController<DeliveryAddressPage> {

    private static final String TAG = DeliveryAddressPageController.class.getCanonicalName();
    /**
     * Intent extra key for the UserAddressesContent passed in by getNavigationIntent.
     */
    private static final String PARAM_USER_ADDRESSES = "userAddressesParameter";
    /**
     * Public result keys that callers use to read the chosen address and the echoed user addresses
     * from the result intent.
     */
    public static final String RESULT_SELECTED_ADDRESS = "selectedAddress";
    public static final String RESULT_USER_ADDRESSES = "userAddresses";
    public static final String OFFER_SELECTED = "offerSelected";


    /**
     * Builds a search request for the term against the server-provided search link, using the
     * shared request queue and the no-cache strategy.
     */
    private static SearchAddresses createSearchAddressesCommand(final HypermediaLink searchAddressLink, final String searchTerm) {
        return new SearchAddresses(searchAddressLink, searchTerm, RequestQueueModule.requestQueue(), SearchAddresses.getSearchAddressesRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.acetraxHeaderProvider(), CacheStrategyModule.noCacheStrategy()));
    }

    public static Intent getNavigationIntent(final Context context, final UserAddressesContent userAddresses, final OfferModel selectedOffer) {
        Log.v(DeliveryAddressPageController.class.getSimpleName(), "Navigating to DeliveryAddressPageController");

        // Only the user addresses are required; the offer is put in the extras even when null.
        Preconditions.checkNotNull(userAddresses);
        return new Intent(context, DeliveryAddressPageController.class)
            .putExtra(PARAM_USER_ADDRESSES, userAddresses)
            .putExtra(OFFER_SELECTED, selectedOffer);
    }

    @SuppressWarnings("UnusedDeclaration") // Required for bootstrapping
    public DeliveryAddressPageController() {
        this(NavigationController.getInstance(), Module.deliveryAddressPage(),
                com.welravel.skystore.presentation.common.controller.Module.platformProxy());
    }

    public DeliveryAddressPageController(final NavigationController navigationController,
                                         final DeliveryAddressPage deliveryAddressPage,
                                         final ServicesProxy platformProxy) {
        super(navigationController, deliveryAddressPage, platformProxy);
    }

    @Override
    protected void onDisplayInitialScreen() {
        final UserAddressesContent userAddresses = getIntent().getParcelableExtra(PARAM_USER_ADDRESSES);
        final OfferModel selectedOffer = getIntent().getParcelableExtra(OFFER_SELECTED);
        // The flow starts at address selection only when the user has a delivery address that
        // reports itself valid; missing extras, an absent address or an invalid one all start at
        // country selection.
        if (userAddresses != null && userAddresses.getDeliveryAddress().isPresent() && userAddresses.getDeliveryAddress().get().isValid()) {
            final List<AddressInfo> defaultAddresses = userAddresses.getAddresses();
            final List<AddressInfo> addressesToDisplay;

            // With no saved addresses, the valid delivery address is wrapped as a one-item list.
            // For example, addresses [] plus a valid delivery address shows a selection list with
            // that single entry.
            if (defaultAddresses.isEmpty()) {
                final DeliveryAddressInfo deliveryAddress = userAddresses.getDeliveryAddress().get();
                AddressInfo singleDeliveryAddress = AddressInfo.buildFromDeliveryAddressInfo(deliveryAddress);
                addressesToDisplay = Collections.singletonList(singleDeliveryAddress);
            } else {
                addressesToDisplay = defaultAddresses;
            }

            getPage().displayAddressSelectionScreen(getPageController(), addressesToDisplay, AddressSelectionScreen.Mode.USER, selectedOffer);
        } else {
            getPage().displayCountrySelectionScreen(getPageController(), userAddresses, selectedOffer);
        }
    }

    @Override
    protected void onSetupCTADispatcher() {
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(new CTAHandler() {

            private Optional<HypermediaLink> tryGetSearchAddressLink() {
                // Re-reads the extra on each call and returns the SearchAddress link only if the
                // server supplied one.
                return getIntent().<UserAddressesContent>getParcelableExtra(PARAM_USER_ADDRESSES).tryGetLink(RelType.SearchAddress);
            }

            @Override
            public void onAddressSelected(final AddressInfo selectedAddress) {
                finishWithResult(selectedAddress);
            }

            @Override
            public void onAddNewAddress(final AddressSelectionScreen.Mode mode) {
                final PageController<DeliveryAddressPage> pageController = getPageController();
                final DeliveryAddressPage page = pageController.getPage();

                // From the user's saved list, adding an address restarts at country choice; from
                // search results it opens a blank UK form, since search results only come from the
                // UK path.
                if (mode == AddressSelectionScreen.Mode.USER) {
                    page.displayCountrySelectionScreen(pageController, getIntent().<UserAddressesContent>getParcelableExtra(PARAM_USER_ADDRESSES), getIntent().<OfferModel>getParcelableExtra(OFFER_SELECTED));
                } else {
                    page.displayAddressInsertionScreen(pageController, CountrySelector.UK);
                }
            }

            @Override
            public void onCountrySelected(final CountrySelector customerCountry) {
                final Optional<HypermediaLink> searchAddressLink = tryGetSearchAddressLink();
                // UK with a search link goes to search without an error; ROI, or UK without a
                // link, goes straight to manual entry for that country.
                if (customerCountry == CountrySelector.UK && searchAddressLink.isPresent()) {
                    getPageController().getPage().displayAddressSearchScreen(getPageController(), false);
                } else {
                    getPageController().getPage().displayAddressInsertionScreen(getPageController(), customerCountry);
                }
            }

            @Override
            public void onSearchAddress(final String searchTerm) {
                // Unwraps without checking because this screen is only reached once
                // onCountrySelected has confirmed the link is present.
                final HypermediaLink searchAddressLink = tryGetSearchAddressLink().get();
                final SearchAddresses searchRequest = createSearchAddressesCommand(searchAddressLink, searchTerm);
                getServicesProxy().doAsyncTransaction(
                    searchRequest,
                    (controller, result) -> {
                        // An empty result list redisplays search with the error shown; a non-empty
                        // one becomes a selection list in SEARCH mode. A failed request also
                        // redisplays search with the error.
                        if (result.getContent().size() == 0) {
                            getPage().displayAddressSearchScreen(controller, true);
                        } else {
                            final OfferModel selectedOffer = getIntent().getParcelableExtra(OFFER_SELECTED);
                            getPage().displayAddressSelectionScreen(controller, result.getContent(), AddressSelectionScreen.Mode.SEARCH, selectedOffer);
                        }
                    },
                    (controller, e) -> getPage().displayAddressSearchScreen(controller, true)
                );
            }

            @Override
            public void onManuallyInputAddress() {
                // Manual input from the search screen is always UK, matching the UK-only search
                // path.
                getPageController().getPage().displayAddressInsertionScreen(getPageController(), CountrySelector.UK);
            }

            @Override
            public void onAddressProvided(final DeliveryAddressInfo deliveryAddressInfo) {
                final UserAddressesContent addressesContent = getIntent().getParcelableExtra(PARAM_USER_ADDRESSES);
                final Optional<HypermediaLink> validateLink = addressesContent.tryGetLink(RelType.ValidateAddress);
                // When the server supplies a validation link, the address is checked
                // asynchronously before being accepted; otherwise the entered address is returned
                // as it is.
                if (validateLink.isPresent()) {
                    getServicesProxy().doAsyncTransaction(
                        new ValidateAddress(validateLink.get().getHRef(), deliveryAddressInfo),
                        (controller, result) -> processAddressValidationResponse((DeliveryAddressPageController) controller, result),
                        (controller, e) -> handleError((DeliveryAddressPageController) controller, e));
                } else {
                    finishWithResult(AddressInfo.buildFromDeliveryAddressInfo(deliveryAddressInfo));
                }
            }

            @Override
            public void onClose() {
                finish();
            }
        }));
    }

    /**
     * A null response is handled as an error. A valid address finishes the flow, and an invalid
     * one reopens the insertion form prefilled with the server's version for correction.
     */
    private static void processAddressValidationResponse(final DeliveryAddressPageController controller, final DeliveryAddressInfo validatedAddress) {
        if (validatedAddress == null) {
            handleError(controller, null);
            return;
        }

        if (validatedAddress.isValid()) {
            controller.finishWithResult(AddressInfo.buildFromDeliveryAddressInfo(validatedAddress));
        } else {
            controller.getPage().displayAddressInsertionScreen(controller, validatedAddress);
        }

    }

    private static void handleError(DeliveryAddressPageController controller, VolleyError e) {
        Log.v(TAG, "DeliveryAddressPageController.handleError");
        // Turns the insertion screen's confirmation button back on so the user can resubmit, then
        // shows a generic error dialog with no title; the error object itself is not read.
        if (controller.getPage().getCurrentScreen() instanceof AddressInsertionScreen){
            ((AddressInsertionScreen) controller.getPage().getCurrentScreen()).setConfirmationButtonState(controller, true);
        }
        controller.startActivity(
            NavigationController.getSkyGenericDialogIntent(
                controller,
                null,
                controller.getString(R.string.address_request_error),
                AlertType.ERROR));
    }

    /**
     * Returns the chosen address together with the unchanged user addresses extra, then closes the
     * activity.
     */
    private void finishWithResult(AddressInfo addressSelected) {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra(RESULT_SELECTED_ADDRESS, addressSelected);
        resultIntent.putExtra(RESULT_USER_ADDRESSES, (UserAddressesContent)getIntent().getParcelableExtra(PARAM_USER_ADDRESSES));

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
