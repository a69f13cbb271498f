/*
 * Reads the boot document from the store and checks its navigation link and feature set, then
 * collects the catalogue pages under the navigation's menu group. The labels test takes the href
 * of the boot's label link and runs GetLabels on it, so the boot answer decides where the labels
 * come from.
 */
package com.welravel.skystore.services.platform.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.platform.content.BootModel;
import com.welravel.skystore.models.platform.content.LabelContent;
import com.welravel.skystore.models.platform.navigation.NavigationDto;
import com.welravel.skystore.models.platform.navigation.NavigationItem;
import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.services.LocalStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Boot from the endpointBoot preference, then the navigation and labels it links to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class) // MainApp's subclass MobileMainApp, once it is in the build
public class BootAndNavigationTest {
    private LocalStore store;

    @Before
    public void setUp() throws Exception {
        store = new LocalStore();
    }

    @After
    public void tearDown() {
        store.close();
    }

    @Test
    public void bootLinksToNavigationWhoseMenuListsTheCataloguePages() {
        BootModel boot = store.boot();
        // tryGetLink gives an optional link; get() throws if the boot lacks one, which fails the
        // test.
        assertEquals(store.url("/api/navigation"), boot.getContent().tryGetLink(RelType.Navigation).get().getHRef());
        // casting is on (FeatureSet.CHROMECAST)
        assertEquals(Collections.singletonList("Chromecast"), boot.getContent().getAppFeatureSet());

        NavigationDto navigation = store.navigation();
        List<String> pages = new ArrayList<>();
        for (NavigationItem group : navigation.getContent().getItems()) {
            // orNull turns a missing navId into null, which never equals menu, so groups without
            // an id are skipped.
            if ("menu".equals(group.getNavId().orNull())) {
                for (NavigationItem item : group.getItems()) {
                    // An item adds one href per link whose rel is catalog, so an item with two
                    // such links adds two.
                    item.getLinks().stream().filter(l -> l.getRel().equals("catalog")).forEach(l -> pages.add(l.getHRef()));
                }
            }
        }
        // Five catalog hrefs over the whole menu, the franchises page among them.
        assertEquals(5, pages.size());
        assertTrue(pages.contains(store.url("/api/catalog/franchises")));
        // The named endpoint resolves to the same absolute URL that url builds from its path.
        assertEquals(store.url("/api/user/preferences"), store.configEndpoint("userPreferences"));
    }

    @Test
    public void labelsComeFromTheBootLabelLink() {
        String href = store.boot().getContent().tryGetLink(RelType.HtmlLabel).get().getHRef();
        LabelContent labels = store.run(new GetLabels(href, store.queue,
                GetLabels.getGetLabelsRequestFactory(store.mapper, store.headers, store.cache))).value();
        assertEquals("Sign in", labels.getContent().get("signIn"));
    }
}
