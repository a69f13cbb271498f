package com.welravel.skystore.presentation.settings.settingsFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.authentication.WebOAuthActivity;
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

    /** Signed out, the last banner's Sign in opens the sign-in page. */
    @Test
    public void signInOnTheLastBannerOpensTheSignInPage() {
        AboutUsActivity aboutUs = app.open(AboutUsActivity.class,
                NavigationController.getFindOutMoreIntent(MainAppModule.mainAppContext(), app.base() + "/api/settings/about-us"));
        // the banners scroll on by themselves, frame by frame, and come to rest on the last one, whose page has the
        // button, in the pager's middle slot (where it puts the page shown once a scroll is over)
        ViewPager banners = aboutUs.findViewById(R.id.pager_content);
        LocalApp.await(() -> {
            LocalApp.drawFrames(aboutUs);
            for (int i = 0; i < banners.getChildCount(); i++) {
                View button = banners.getChildAt(i).findViewById(R.id.btn_sign_in);
                if (button.isShown() && button.getGlobalVisibleRect(new Rect())) return banners.getCurrentItem() == 1 && banners.getScrollX() == banners.getWidth();
            }
            return false;
        }, "the last banner");
        LocalApp.tap(aboutUs, R.id.btn_sign_in);
        Intent signIn = LocalApp.await(() -> {
            LocalApp.settle();
            return shadowOf(app.application).getNextStartedActivity();
        }, "the sign-in page");
        assertEquals(WebOAuthActivity.class.getName(), signIn.getComponent().getClassName());
    }
}
