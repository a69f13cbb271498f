package com.welravel.skystore.presentation.settings.settingsFragments;

import static org.junit.Assert.assertTrue;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.presentation.LocalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** About us, as the settings' about-us page opens it on its banner link: the server's banners shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class AboutUsActivityTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void theServersBannersAreShownAndBackCloses() {
        AboutUsActivity aboutUs = app.open(AboutUsActivity.class,
                NavigationController.getFindOutMoreIntent(MainAppModule.mainAppContext(), app.base() + "/api/settings/about-us"));
        LocalApp.await(() -> LocalApp.texts(aboutUs).contains("Films and TV to keep"), "the first banner");
        assertTrue(LocalApp.texts(aboutUs).toString(), LocalApp.texts(aboutUs).contains("Buy once and watch on your devices"));

        LocalApp.tap(aboutUs, R.id.btn_back);
        assertTrue(aboutUs.isFinishing());
    }
}
