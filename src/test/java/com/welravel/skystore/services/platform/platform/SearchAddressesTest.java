/*
 * Looks up addresses by post code through SearchAddresses, taking the search-address link from the
 * navigation's configuration group, and checks the list for a known post code and the empty list
 * for an unknown one.
 */
package com.welravel.skystore.services.platform.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.platform.navigation.NavigationItem;
import com.welravel.skystore.models.platform.platform.SearchAddressesDto;
import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.services.LocalStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The address look-up by post code through the search-address link; an unknown post code gives an empty list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class) // MainApp's subclass MobileMainApp, once it is in the build
public class SearchAddressesTest {
    private LocalStore store;

    @Before
    public void setUp() throws Exception {
        store = new LocalStore();
    }

    @After
    public void tearDown() {
        store.close();
    }

    private SearchAddressesDto search(String postCode) {
        // link stays null if no item has the configuration navId; with several such items the last
        // one's link wins.
        HypermediaLink link = null;
        for (NavigationItem item : store.navigation().getContent().getItems()) {
            if ("configuration".equals(item.getNavId().orNull())) link = HypermediaLink.findWithRelType(item.getLinks(), "searchaddress");
        }
        // Each search runs a new transaction with the store's cache-backed factory.
        return store.run(new SearchAddresses(link, postCode, store.queue,
                SearchAddresses.getSearchAddressesRequestFactory(store.mapper, store.headers, store.cache))).value();
    }

    @Test
    public void addressesOfAPostCode() {
        SearchAddressesDto found = search("BS207AA");
        // The known post code yields two addresses, Harbour Road first, so the server's order is
        // kept.
        assertEquals(2, found.getContent().size());
        assertEquals("Harbour Road", found.getContent().get(0).getStreet());
    }

    @Test
    public void anUnknownPostCodeGivesAnEmptyList() {
        // An unknown post code is a success with empty content, not an error, so value() is read.
        assertTrue(search("ZZ99ZZ").getContent().isEmpty());
    }
}
