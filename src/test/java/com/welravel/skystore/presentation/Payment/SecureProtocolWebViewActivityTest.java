package com.welravel.skystore.presentation.Payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.presentation.LocalApp;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The card issuer's 3-D Secure page as the purchase opens it for a payment the server answers with
 * a 3-D Secure link: the page's message (PaRes and MD) goes back to the purchase, which pays again
 * with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class SecureProtocolWebViewActivityTest {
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
    public void theIssuersAnswerIsHandedBackToThePurchase() throws Exception {
        String issuerPage = app.base() + "/3ds/o-m-1002";
        SecureProtocolWebViewActivity page = app.open(SecureProtocolWebViewActivity.class,
                NavigationController.getSecureNavigationIntent(MainAppModule.mainAppContext(), issuerPage));
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(issuerPage, shadowOf(web).getLastLoadedUrl());

        // the page posts its answer, which the injected listener hands to the app's object
        Object injected = shadowOf(web).getJavascriptInterface("injectedObject");
        Method callback = injected.getClass().getDeclaredMethod("callback", String.class);
        callback.setAccessible(true);
        callback.invoke(injected, "{\"PaRes\":\"pares-1\",\"MD\":\"md-1\"}");

        assertTrue(page.isFinishing());
        assertEquals(77, shadowOf(page).getResultCode()); // the 3-D Secure answer came back
        assertEquals("{\"PaRes\":\"pares-1\",\"MD\":\"md-1\"}",
                shadowOf(page).getResultIntent().getStringExtra(SecureProtocolWebViewActivity.PARAM_SECURE_MESSAGE));
    }
}
