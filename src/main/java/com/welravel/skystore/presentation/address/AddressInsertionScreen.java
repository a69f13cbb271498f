/*
 * Collects a delivery address typed by hand, either blank for a chosen country or prefilled from
 * an existing address. onShow inflates the layout, looks up the label and field pairs, adapts the
 * form to the country, and fills the fields when an address was supplied. On confirm,
 * checkMandatoryFields marks each required field and shows or hides a banner. Only when every
 * check passes is the button disabled and collectAddressInfo's result sent through the dispatcher.
 * The country selector and the optional address are the screen's whole saved state, written by
 * saveScreenState and read back by the Bundle constructor.
 */
package com.welravel.skystore.presentation.address;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;

class AddressInsertionScreen extends ScreenController<CTAHandler.Dispatcher> {

    /**
     * Bundle keys shared by saveScreenState and the Bundle constructor; changing either side stops
     * a saved screen from being restored.
     */
    private static final String ADDRESS_KEY = "AddressInsertionScreen.Address";
    private static final String COUNTRY_SELECTOR_KEY = "AddressInsertionScreen.CountrySelector";

    public static final Creator<AddressInsertionScreen> CREATOR = AddressInsertionScreen::new;

    /**
     * Absent when the screen starts empty; when present, its values and validity flags are shown
     * each time the screen is displayed.
     */
    private final Optional<DeliveryAddressInfo> address;
    /**
     * Decides which fields are mandatory (postcode for UK, county otherwise), whether the postcode
     * row is shown, and the country code put into the collected address.
     */
    private final CTAHandler.CountrySelector countrySelector;

    /**
     * Each label and field reference below is assigned in initializeFields during onShow, so they
     * are null until the screen is shown.
     */
    private TextView txtHouseName;
    private TextView txtStreet;
    private TextView txtLocality;
    private TextView txtTown;
    private TextView txtCounty;
    private TextView txtPostcode;
    private EditText editHouseName;
    private EditText editStreet;
    private EditText editLocality;
    private EditText editTown;
    private EditText editCounty;
    private EditText editPostcode;

    AddressInsertionScreen(CTAHandler.CountrySelector countrySelector) {
        Preconditions.checkNotNull(countrySelector);
        this.countrySelector = countrySelector;
        this.address = Optional.absent();
    }

    /**
     * The country selector is derived from the address itself. An absent country is replaced by an
     * invalid entry with an empty value before fromCode picks the selector, and fromCode returns
     * ROI for any value that does not equal the UK code.
     */
    AddressInsertionScreen(DeliveryAddressInfo address) {
        Preconditions.checkNotNull(address);
        DeliveryAddressInfo.Entry countryEntry = address.getCountry().or(new DeliveryAddressInfo.Entry("", false));
        this.countrySelector = CTAHandler.CountrySelector.fromCode(countryEntry.getValue());
        this.address = Optional.of(address);
    }

    /**
     * Must run before anything touches the field references, since updateField,
     * checkMandatoryFields and collectAddressInfo all use them.
     */
    private void initializeFields(final PageController pageController) {
        txtHouseName = (TextView) pageController.findViewById(R.id.txt_house_name);
        editHouseName = (EditText) pageController.findViewById(R.id.edit_house_name);

        txtStreet = (TextView) pageController.findViewById(R.id.txt_street);
        editStreet = (EditText) pageController.findViewById(R.id.edit_street);

        txtLocality = (TextView) pageController.findViewById(R.id.txt_locality);
        editLocality = (EditText) pageController.findViewById(R.id.edit_locality);

        txtTown = (TextView) pageController.findViewById(R.id.txt_town);
        editTown = (EditText) pageController.findViewById(R.id.edit_town);

        txtCounty = (TextView) pageController.findViewById(R.id.txt_county);
        editCounty = (EditText) pageController.findViewById(R.id.edit_county);

        txtPostcode = (TextView) pageController.findViewById(R.id.txt_postcode);
        editPostcode = (EditText) pageController.findViewById(R.id.edit_postcode);
    }

    @Override
    public void onShow(final PageController pageController) {
        pageController.setContentView(R.layout.address_address_insertion_screen);
        initializeToolbar(pageController);

        initializeFields(pageController);
        // Outside the UK the postcode row is hidden and the county label switches to its required
        // wording, matching the county check in checkMandatoryFields.
        if (countrySelector != CTAHandler.CountrySelector.UK) {
            txtPostcode.setVisibility(View.GONE);
            editPostcode.setVisibility(View.GONE);

            txtCounty.setText(R.string.addressManualCountyRequired);
        }

        final TextView txtTitle = (TextView) pageController.findViewById(R.id.txt_title);
        txtTitle.setText(R.string.addressManualTitle);

        final TextView txtHeaderSummary = (TextView) pageController.findViewById(R.id.txt_header_summary);
        txtHeaderSummary.setText(R.string.addressManualHeaderSummary);
        txtHeaderSummary.setVisibility(View.VISIBLE);

        final View btnConfirm = pageController.findViewById(R.id.btn_select);
        // Each tap re-validates the form. The button is disabled only on success, so later taps do
        // nothing until setConfirmationButtonState enables it again.
        btnConfirm.setOnClickListener(view -> {
            final boolean allMandatoryFieldsAreFilled = checkMandatoryFields(pageController);
            if (allMandatoryFieldsAreFilled) {
                view.setEnabled(false);

                final DeliveryAddressInfo deliveryAddress = collectAddressInfo();
                ctaDispatcher.fireOnAddressProvided(deliveryAddress);
            }
        });

        // Runs last so the prefilled values land in fields that are already found and adjusted for
        // the country.
        if (this.address.isPresent()) {
            displayAddress(pageController, this.address.get());
        }
    }

    /**
     * Lets the owner re-enable the confirm button, which the click handler disables after sending
     * an address.
     */
    public void setConfirmationButtonState(final PageController pageController, boolean enabled) {
        final View btnConfirm = pageController.findViewById(R.id.btn_select);
        btnConfirm.setEnabled(enabled);
    }

    private void displayAddress(final PageController pageController, final DeliveryAddressInfo address) {
        // Missing parts show as empty text but are flagged valid, so an absent part is not
        // highlighted.
        final DeliveryAddressInfo.Entry defaultEntry = new DeliveryAddressInfo.Entry("", true);
        updateField(pageController, address.getHouseName().or(defaultEntry), txtHouseName, editHouseName);
        updateField(pageController, address.getStreet().or(defaultEntry), txtStreet, editStreet);
        updateField(pageController, address.getLocality().or(defaultEntry), txtLocality, editLocality);
        updateField(pageController, address.getTown().or(defaultEntry), txtTown, editTown);
        updateField(pageController, address.getCounty().or(defaultEntry), txtCounty, editCounty);
        updateField(pageController, address.getPostalCode().or(defaultEntry), txtPostcode, editPostcode);
    }

    /**
     * Copies the entry's text into the field and colours the label and field pair by the entry's
     * validity flag.
     */
    private void updateField(final PageController pageController, final DeliveryAddressInfo.Entry entry, final TextView txt, final EditText edit) {
        edit.setText(entry.getValue());
        updateError(pageController, txt, edit, entry.isValid());
    }

    /**
     * The label's tag caches the last validity drawn, so styling is redone only on the first call
     * or when validity flips. Example: two invalid checks in a row repaint only once.
     */
    private void updateError(final PageController pageController, final TextView txt, final View edit, boolean valid) {
        if (txt.getTag() == null || (valid != ((Boolean) txt.getTag()).booleanValue())) {
            txt.setTag(valid);
            txt.setTextColor(pageController.getResources().getColor(valid ? R.color.white : R.color.yellow));

            // Setting a background drawable can replace the view's padding with the drawable's
            // own, so the current padding is read here and put back after the swap.
            int paddingLeft = edit.getPaddingLeft();
            int paddingTop = edit.getPaddingTop();
            int paddingRight = edit.getPaddingRight();
            int paddingBottom = edit.getPaddingBottom();

            edit.setBackgroundDrawable(ContextCompat.getDrawable(pageController, valid ? R.drawable.white_rounded_background : R.drawable.edit_text_yellow_border));

            edit.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Text that is blank after trimming counts as missing; the pair is highlighted or cleared to
     * match, and the result is returned.
     */
    private boolean checkFieldPresence(final PageController pageController, final TextView txt, final View edit) {
        final EditText edt = (EditText) edit;
        final boolean isPresent = !Strings.isBlank(edt.getText().toString().trim());
        updateError(pageController, txt, edt, isPresent);
        return isPresent;
    }

    /**
     * Every entry is trimmed and marked valid, and the country comes from the selector rather than
     * a field. The postcode is also stripped of all whitespace, so " AB1 2CD " becomes "AB12CD".
     * The postcode field is read even when it is hidden outside the UK.
     */
    private DeliveryAddressInfo collectAddressInfo() {
        DeliveryAddressInfo.Entry houseName = new DeliveryAddressInfo.Entry(editHouseName.getText().toString().trim(), true);
        DeliveryAddressInfo.Entry street = new DeliveryAddressInfo.Entry(editStreet.getText().toString().trim(), true);
        DeliveryAddressInfo.Entry locality = new DeliveryAddressInfo.Entry(editLocality.getText().toString().trim(), true);
        DeliveryAddressInfo.Entry town = new DeliveryAddressInfo.Entry(editTown.getText().toString().trim(), true);
        DeliveryAddressInfo.Entry county = new DeliveryAddressInfo.Entry(editCounty.getText().toString().trim(), true);
        DeliveryAddressInfo.Entry country = new DeliveryAddressInfo.Entry(countrySelector.getCountryCode(), true);
        DeliveryAddressInfo.Entry postalCode = new DeliveryAddressInfo.Entry(editPostcode.getText().toString().trim().replaceAll("\\s", ""), true);
        return new DeliveryAddressInfo(houseName, street, locality, town, county, country, postalCode, true);
    }

    /**
     * House name and town are always required, plus postcode for UK or county otherwise. Every
     * check runs without stopping at the first failure, so all missing fields are highlighted at
     * once. Example: UK with town and postcode empty gives errors = 2; the banner appears and
     * false is returned.
     */
    private boolean checkMandatoryFields(final PageController pageController) {
        int errors = 0;
        errors += checkFieldPresence(pageController, txtHouseName, editHouseName) ? 0 : 1;
        errors += checkFieldPresence(pageController, txtTown, editTown) ? 0 : 1;
        if (countrySelector == CTAHandler.CountrySelector.UK) {
            errors += checkFieldPresence(pageController, txtPostcode, editPostcode) ? 0 : 1;
        } else {
            errors += checkFieldPresence(pageController, txtCounty, editCounty) ? 0 : 1;
        }

        pageController.findViewById(R.id.txt_validation_error).setVisibility(errors != 0 ? View.VISIBLE : View.GONE);

        return errors == 0;
    }

    @Override
    public void saveScreenState(Bundle bundle) {
        // An absent address is stored as null and turned back into absent by fromNullable on
        // restore.
        bundle.putParcelable(ADDRESS_KEY, address.orNull());
        bundle.putSerializable(COUNTRY_SELECTOR_KEY, countrySelector);
    }

    /**
     * Rebuilds the screen from the two keys written by saveScreenState.
     */
    private AddressInsertionScreen(Bundle bundle) {
        this.address = Optional.fromNullable((DeliveryAddressInfo) bundle.getParcelable(ADDRESS_KEY));
        this.countrySelector = (CTAHandler.CountrySelector) bundle.getSerializable(COUNTRY_SELECTOR_KEY);
    }

    private void initializeToolbar(final PageController pageController){
        final View toolbarInclude = pageController.findViewById(R.id.toolbar_include);
        final Toolbar toolbar = toolbarInclude.findViewById(R.id.toolbar);

        toolbarInclude.setBackgroundDrawable(pageController.getResources().getDrawable(R.drawable.top_bar_color));
        toolbar.setupAddressToolbar();

        // Only the close action is handled; any other toolbar action is ignored.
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

}
