/*
 * Shows the step where the customer picks a delivery country for a physical purchase. The title is
 * built from the selected offer's physical fulfilment title, and the UK and ROI buttons and the
 * toolbar close action are passed on to the shared CTA dispatcher, which decides the next step.
 * The selected offer is the screen's only state. It is saved to and restored from a Bundle under
 * one key, so the screen can be rebuilt after recreation.
 */
package com.welravel.skystore.presentation.address;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.core.view.widget.ToolbarActionItem;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

class CountrySelectionScreen extends ScreenController<CTAHandler.Dispatcher> {

    /**
     * Rebuilds the screen from a saved Bundle through the private constructor, so it reads back
     * exactly what saveScreenState wrote.
     */
    public static final ScreenController.Creator<CountrySelectionScreen> CREATOR = state -> new CountrySelectionScreen(state);

    /**
     * Bundle key shared by saveScreenState and the restoring constructor; changing it on one side
     * only would restore a null offer.
     */
    private static final String SELECTED_OFFER = "CountrySelectionScreen.SelectedOffer";
    private final OfferModel selectedOffer;

    CountrySelectionScreen(OfferModel selectedOffer) {
        super();
        this.selectedOffer = selectedOffer;
    }

    @Override
    public void saveScreenState(Bundle b) {
        b.putParcelable(SELECTED_OFFER, selectedOffer);
    }

    private CountrySelectionScreen(Bundle b) {
        super();
        this.selectedOffer = b.getParcelable(SELECTED_OFFER);
    }

    @Override
    public void onShow(PageController pageController) {
        pageController.setContentView(R.layout.address_country_selection_screen);

        initializeToolbar(pageController);

        final TextView titleText = (TextView) pageController.findViewById(R.id.txt_title);
        // The offer must be non-null and carry a physical fulfilment with a title, because both
        // Optionals are unwrapped here to fill the title format.
        titleText.setText(MainAppModule.mainApp().getResources().getString(R.string.addressSelectionTitle,
                selectedOffer.getPhysicalFulfilment().get().getTitle().get()));

        final View ukButton = pageController.findViewById(R.id.btn_address_uk);
        ukButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only reports the choice; the controller's onCountrySelected chooses between the
                // search screen and manual entry.
                ctaDispatcher.fireOnCountrySelected(CTAHandler.CountrySelector.UK);
            }
        });

        final View roiButton = pageController.findViewById(R.id.btn_address_roi);
        roiButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // ROI always leads to manual address insertion, since the controller offers search
                // only for the UK.
                ctaDispatcher.fireOnCountrySelected(CTAHandler.CountrySelector.ROI);
            }
        });
    }

    private void initializeToolbar(PageController pageController) {
        View toolbarContainer = pageController.findViewById(R.id.toolbar_include);
        Toolbar toolbar = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);

        toolbarContainer.setBackgroundDrawable(pageController.getResources().getDrawable(R.drawable.top_bar_color));
        toolbar.setupAddressToolbar();
        toolbar.setToolbarClickListener((ToolbarActionItem item) -> {
            // Only CLOSE is acted on; every other toolbar item is ignored on this screen.
            switch (item) {
                case CLOSE:
                    ctaDispatcher.fireOnClose();
                    break;
                default:
                    break;
            }
        });
    }
}
