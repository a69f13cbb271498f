/*
 * Exercises the delivery address page with the intent a purchase builds from the user's addresses
 * and a disc offer. Each test opens the page and taps a country button before typing. Manual entry
 * is checked for its mandatory fields: a UK address needs a post code and an Irish one needs a
 * county. The address returned on success is read from the result intent. A post code search
 * against the local server lists addresses, and a user with stored addresses gets a list with the
 * first row preselected.
 */
package com.welravel.skystore.presentation.address;

import static com.welravel.skystore.core.module.model.ObjectMapperModule.objectMapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.AddressInfo;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.presentation.LocalApp;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The delivery address page as the purchase opens it, for a user with no stored address: the
 * country is chosen, then the address is typed in and checked for its mandatory fields before it is
 * returned, or, with the server's address search, a UK post code's addresses are listed. A user
 * with stored addresses picks one from a list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class DeliveryAddressPageControllerTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    /**
     * Manual entry with no stored addresses and no search link.
     */
    private DeliveryAddressPageController openManualEntry(int countryButton) throws Exception {
        return open("{\"addresses\":[]}", countryButton);
    }

    /**
     * The JSON in userAddresses is parsed into the page's input. The offer carries
     * physicalFulfilment, which makes it a disc purchase. After opening, the country button is
     * tapped and the page settled, so callers start on that country's entry form.
     */
    private DeliveryAddressPageController open(String userAddresses, int countryButton) throws Exception {
        UserAddressesContent none = objectMapper().readValue(userAddresses, UserAddressesContent.class);
        // a purchase offer that comes with a disc, the kind that asks for a delivery address
        OfferModel offer = objectMapper().readValue("{\"id\":\"o-m-1002\",\"rel\":\"offer\",\"type\":\"EST\",\"price\":\"3.49\","
                + "\"physicalFulfilment\":{\"title\":\"Copper Sky DVD\",\"isAvailableForDelivery\":true}}", OfferModel.class);
        DeliveryAddressPageController page = app.open(DeliveryAddressPageController.class,
                DeliveryAddressPageController.getNavigationIntent(MainAppModule.mainAppContext(), none, offer));
        LocalApp.tap(page, countryButton);
        LocalApp.settle();
        return page;
    }

    /** The user's addresses, none yet, with the search link of the server's navigation. */
    private String searchable() {
        // A search link with rel "searchaddress" points at the local server's address endpoint, so
        // the UK page can offer post code search.
        return "{\"addresses\":[],\"links\":[{\"rel\":\"searchaddress\",\"href\":\""
                + app.base() + "/api/addresses?postCode={{postCodeValue}}\"}]}";
    }

    /**
     * Sets the field's text directly, with no key events. The id must belong to an EditText, or
     * the cast fails.
     */
    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void aUkAddressNeedsAPostcodeWhichIsKeptWithoutSpaces() throws Exception {
        // typed in from the post code search's manual button
        DeliveryAddressPageController page = open(searchable(), R.id.btn_address_uk);
        LocalApp.tap(page, R.id.btn_manual_address);
        type(page, R.id.edit_house_name, "Harbour House");
        type(page, R.id.edit_town, "Dover");
        // Without a post code the first select shows the validation error and keeps the page open,
        // even though the house name and town are filled.
        LocalApp.tap(page, R.id.btn_select);
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_validation_error).getVisibility());
        TextView error = page.findViewById(R.id.txt_validation_error);
        assertEquals("Please fill in the missing details.", error.getText().toString());
        assertTrue(error.isShown());
        assertFalse(page.isFinishing());

        // The post code has spaces before, inside and after it. The returned "CT161AA" shows that
        // every one of them is removed, not just the ends.
        type(page, R.id.edit_postcode, " CT16 1AA ");
        LocalApp.tap(page, R.id.btn_select);
        LocalApp.settle();
        assertTrue(page.isFinishing());
        // Success finishes with RESULT_OK, and the AddressInfo travels as a parcelable extra under
        // RESULT_SELECTED_ADDRESS.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        AddressInfo address = shadowOf(page).getResultIntent().getParcelableExtra(DeliveryAddressPageController.RESULT_SELECTED_ADDRESS);
        assertEquals("CT161AA", address.getPostalCode());
        assertEquals("Dover", address.getTown());
    }

    @Test
    public void aUkPostCodesAddressesAreListedByLineTownAndPostCode() throws Exception {
        DeliveryAddressPageController page = open(searchable(), R.id.btn_address_uk);
        type(page, R.id.edit_postcode, "BS20 7AA");
        // The search result arrives asynchronously, so the test waits for the address list view
        // before reading the texts.
        LocalApp.tap(page, R.id.btn_find_address);
        LocalApp.await(() -> page.findViewById(R.id.list_address), "the addresses found");
        LocalApp.settle();
        // Each found address is rendered as one row of the form "line, town, post code". For
        // example, BS20 7AA yields "1 Harbour Road, Portbury, BS20 7AA".
        assertTrue(LocalApp.texts(page).toString(), LocalApp.texts(page).containsAll(
                List.of("1 Harbour Road, Portbury, BS20 7AA", "2 Harbour Road, Portbury, BS20 7AA")));
    }

    @Test
    public void anIrishAddressNeedsACountyInsteadOfAPostcode() throws Exception {
        DeliveryAddressPageController page = openManualEntry(R.id.btn_address_roi);
        // For Ireland the post code field is removed from the layout altogether, not just hidden.
        assertEquals(View.GONE, page.findViewById(R.id.edit_postcode).getVisibility());
        type(page, R.id.edit_house_name, "Quay House");
        type(page, R.id.edit_town, "Cobh");
        LocalApp.tap(page, R.id.btn_select);
        // Missing the county blocks the select just as a missing post code does for the UK.
        assertFalse(page.isFinishing());

        type(page, R.id.edit_county, "Cork");
        LocalApp.tap(page, R.id.btn_select);
        LocalApp.settle();
        assertTrue(page.isFinishing());
        AddressInfo address = shadowOf(page).getResultIntent().getParcelableExtra(DeliveryAddressPageController.RESULT_SELECTED_ADDRESS);
        assertEquals("Cork", address.getCounty());
    }

    @Test
    public void aStoredAddressIsPreselectedAndTheOneTappedIsReturned() throws Exception {
        // Two stored addresses are given, and a delivery address is marked valid. The page opens
        // straight on the list without a country tap.
        UserAddressesContent stored = objectMapper().readValue("{\"deliveryAddress\":{\"isValid\":true,\"town\":{\"value\":\"Dover\",\"isValid\":true}},"
                + "\"addresses\":[{\"houseName\":\"Harbour House\",\"town\":\"Dover\",\"postalCode\":\"CT161AA\"},"
                + "{\"houseName\":\"Quay House\",\"town\":\"Cobh\",\"postalCode\":\"P24\"}]}", UserAddressesContent.class);
        OfferModel offer = objectMapper().readValue("{\"id\":\"o-m-1002\",\"physicalFulfilment\":{\"title\":\"Copper Sky DVD\"}}", OfferModel.class);
        DeliveryAddressPageController page = app.open(DeliveryAddressPageController.class,
                DeliveryAddressPageController.getNavigationIntent(MainAppModule.mainAppContext(), stored, offer));
        ListView list = page.findViewById(R.id.list_address);
        // Position 0 is checked when the page opens, so the first stored address is preselected.
        assertEquals(0, list.getCheckedItemPosition());

        // The tap is on the second row's view, and "Quay House" is only its label for messages.
        LocalApp.tap(page, list.getChildAt(1), "Quay House");
        LocalApp.settle();
        // the chosen row's text turns white, on a background it reads on
        View chosen = list.getChildAt(1);
        // The selected row is read again after settling, because the row's colours change when it
        // is chosen.
        assertEquals(page.getColor(R.color.white), ((TextView) chosen.findViewById(R.id.txt_address)).getCurrentTextColor());
        assertEquals(page.getColor(R.color.light_blue_1), ((ColorDrawable) chosen.getBackground().getCurrent()).getColor());
        // Select returns the row tapped last, not the preselected first one.
        LocalApp.tap(page, R.id.btn_select);
        LocalApp.settle();
        AddressInfo address = shadowOf(page).getResultIntent().getParcelableExtra(DeliveryAddressPageController.RESULT_SELECTED_ADDRESS);
        assertEquals("Quay House", address.getHouseName());
    }
}
