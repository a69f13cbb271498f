/*
 * Shows a list of addresses with the first one preselected, in one of two modes. USER mode titles
 * the page with the selected offer's fulfilment name and offers to add a new address. SEARCH mode
 * swaps the add button for a styled manual-entry link. Tapping a row only redraws the list; the
 * select button sends the checked address through the dispatcher. Addresses, mode and offer are
 * saved to and restored from the bundle.
 */
package com.welravel.skystore.presentation.address;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.AddressInfo;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.checks.Preconditions;

import java.util.ArrayList;
import java.util.List;

class AddressSelectionScreen extends ScreenController<CTAHandler.Dispatcher> {

    public static final Creator<AddressSelectionScreen> CREATOR = AddressSelectionScreen::new;

    private static final String ADDRESSES_KEY = "AddressSelectionScreen.Addresses";
    private static final String MODE_KEY = "AddressSelectionScreen.Mode";
    private static final String SELECTED_OFFER = "AddressSelectionScreen.SelectedOffer";

    /**
     * Handed to the adapter, which reads its rows from this list.
     */
    private final List<AddressInfo> addresses;
    private final Mode mode;
    /**
     * Read only to build the non-SEARCH title. There it must carry a physical fulfilment with a
     * title, since both optionals are read with get().
     */
    private final OfferModel selectedOffer;

    AddressSelectionScreen(final List<AddressInfo> addresses, final Mode mode, OfferModel selectedOffer) {
        Preconditions.checkNotNull(addresses);
        this.addresses = addresses;
        this.mode = mode;
        this.selectedOffer = selectedOffer;
    }

    @Override
    public void onShow(final PageController pageController) {
        pageController.setContentView(R.layout.address_address_selection_screen);
        initializeToolbar(pageController);

        final ListView list = (ListView) pageController.findViewById(R.id.list_address);
        final AddressSelectionAdapter adapter = new AddressSelectionAdapter(pageController, addresses);
        list.setAdapter(adapter);
        // A click only triggers a redraw, so each row's checkbox and colour follow the list's new
        // checked position.
        list.setOnItemClickListener((parent, view, position, id) -> ((AddressSelectionAdapter) parent.getAdapter()).notifyDataSetChanged());
        // Preselects the first row so the select button has an address to send without a tap.
        list.setItemChecked(0, true);

        final TextView txtTitle = (TextView) pageController.findViewById(R.id.txt_title);
        // SEARCH uses the fixed lookup title; any other mode formats the title with the offer's
        // fulfilment title.
        if (mode == Mode.SEARCH) {
            txtTitle.setText(MainAppModule.mainApp().getString(R.string.addressSelectionLookupTitle));
        } else {
            txtTitle.setText(MainAppModule.mainApp().getResources().getString(R.string.addressSelectionTitle,
                    selectedOffer.getPhysicalFulfilment().get().getTitle().get()));
        }

        final View btnAdd = pageController.findViewById(R.id.btn_add_address);
        final View btnSelect = pageController.findViewById(R.id.btn_select);
        // Sends the item at the list's checked position at tap time, not the one that was checked
        // when the screen was built.
        btnSelect.setOnClickListener(view -> ctaDispatcher.fireOnAddressSelected((AddressInfo) list.getAdapter().getItem(list.getCheckedItemPosition())));
        // Only USER mode can add a new address, and the mode is passed along with the request.
        if (mode == Mode.USER) {
            btnAdd.setOnClickListener(view -> ctaDispatcher.fireOnAddNewAddress(mode));
        } else {
            btnAdd.setVisibility(View.GONE);

            final TextView btnManual = (TextView) pageController.findViewById(R.id.btn_manual_address);
            btnManual.setText(getStyledLabel(pageController));
            btnManual.setVisibility(View.VISIBLE);
            btnManual.setOnClickListener(view -> ctaDispatcher.fireOnManuallyInputAddress());
        }
    }

    private Spannable getStyledLabel(final PageController pageController) {
        final String message = pageController.getResources().getString(R.string.addressSelectionLookupManualMessage);
        final String button = pageController.getResources().getString(R.string.addressSelectionLookupManualButton);

        // Colours the button part after the message
        final Spannable message_button = new SpannableString(message.concat("  " + button));
        // The span starts at message.length(), so the two separating spaces are coloured too.
        // Example: a 13-character message and a 14-character button give a span from 13 to 29.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the colour.
        message_button.setSpan(new ForegroundColorSpan(pageController.getResources().getColor(R.color.light_blue_2_90)), message.length(), message_button.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return message_button;
    }

    public void saveScreenState(Bundle bundle) {
        // putParcelableArrayList needs an ArrayList, so the list is copied whatever its type.
        bundle.putParcelableArrayList(ADDRESSES_KEY, new ArrayList<>(this.addresses));
        bundle.putSerializable(MODE_KEY, mode);
        bundle.putParcelable(SELECTED_OFFER, selectedOffer);
    }

    /**
     * Reads back the three keys written by saveScreenState.
     */
    private AddressSelectionScreen(Bundle bundle) {
        this.addresses = bundle.getParcelableArrayList(ADDRESSES_KEY);
        this.mode = (Mode) bundle.getSerializable(MODE_KEY);
        this.selectedOffer = (OfferModel) bundle.getParcelable(SELECTED_OFFER);
    }

    private void initializeToolbar(final PageController pageController){
        final View toolbarInclude = pageController.findViewById(R.id.toolbar_include);
        final Toolbar toolbar = toolbarInclude.findViewById(R.id.toolbar);

        toolbarInclude.setBackgroundDrawable(pageController.getResources().getDrawable(R.drawable.top_bar_color));
        toolbar.setupAddressToolbar();

        toolbar.setToolbarClickListener(actionItemName -> {
            switch(actionItemName){
                case CLOSE:
                    ctaDispatcher.fireOnClose();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Chooses the title, whether the add-address button appears, and whether the manual-entry link
     * is shown in onShow.
     */
    public enum Mode {USER, SEARCH}
}
