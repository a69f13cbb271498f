package com.welravel.skystore.core.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.authentication.WebOAuthActivity;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.presentation.LocalApp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sign-in from the landing page: its button starts the account manager's sign-in, which opens the
 * OAuth page (WebOAuthActivity) on the environment's login URL; the page's redirect with a code is
 * swapped for a token at the server's /api/token, and the token for the store's session, which
 * adds the user's account. The web page itself (its form, posted to /api/signin) is the test's part,
 * as the WebView renders nothing here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class LandingSignInActivityTest {
    private LocalApp app;
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new LocalApp();
        IntentFilter filter = new IntentFilter("signInSuccess.action");
        filter.addAction("signInFail.action");
        LocalBroadcastManager.getInstance(app.application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void theUsersCodeFromTheLoginPageSignsThemIn() throws Exception {
        SkyAccountManager accounts = AccountManagerModule.skyAccountManager();
        assertFalse(accounts.isSignedIn());
        WebOAuthActivity page = openLoginPage();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(app.base() + "/api/signin", shadowOf(web).getLastLoadedUrl());

        String code = signInOnThePage("local.user", "secret");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "skystore://auth?code=" + code));

        LocalApp.await(accounts::isSignedIn, "the signed-in account");
        assertTrue(page.isFinishing());
        String type = app.application.getString(R.string.account_type);
        assertEquals(1, AccountManager.get(app.application).getAccountsByType(type).length);
        LocalApp.await(() -> broadcasts.contains("signInSuccess.action"), "the sign-in broadcast");
    }

    @Test
    public void aCodeTheServerDoesNotKnowFailsTheSignInWithAnError() throws Exception {
        WebOAuthActivity page = openLoginPage();
        WebView web = page.findViewById(R.id.web_view);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "skystore://auth?code=forged");

        Intent dialog = LocalApp.await(() -> shadowOf(app.application).getNextStartedActivity(), "the error dialog");
        assertEquals(SkyGenericDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // the server's refusal (400), not a connection failure
        assertEquals(app.application.getString(R.string.authenticatorErrorApiManagedError), dialog.getStringExtra("dialogBody"));
        assertTrue(page.isFinishing());
        assertEquals(List.of("signInFail.action"), broadcasts);
        assertFalse(AccountManagerModule.skyAccountManager().isSignedIn());
    }

    /** The login page, once loaded, offers Cancel, which ends the sign-in with the user signed out. */
    @Test
    public void theLoginPagesCancelEndsTheSignIn() {
        WebOAuthActivity page = openLoginPage();
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, app.base() + "/api/signin"); // the page has loaded

        LocalApp.tap(page, R.id.exit_button);
        assertTrue(page.isFinishing());
        assertFalse(AccountManagerModule.skyAccountManager().isSignedIn());
    }

    /** The login page that does not load within its 20 seconds ends the sign-in: the app is told, and may sign in again. */
    @Test
    public void aLoginPageThatTimesOutFailsTheSignIn() {
        WebOAuthActivity page = openLoginPage();
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageStarted(web, app.base() + "/api/signin", null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));

        assertTrue(page.isFinishing());
        assertEquals(List.of("signInFail.action"), broadcasts);
        assertEquals(SkyAccountManager.State.Idle, AccountManagerModule.skyAccountManager().getState());
    }

    /** A sign-in that ends before its page has finished loading leaves no timeout check behind. */
    @Test
    public void aSignInBeforeThePageFinishesLoadingEndsWithNoTimeout() throws Exception {
        List<String> timeouts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app.application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                timeouts.add(intent.getAction());
            }
        }, new IntentFilter(WebOAuthActivity.TIMEOUT));
        WebOAuthActivity page = openLoginPage();
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageStarted(web, app.base() + "/api/signin", null); // the page starts loading

        String code = signInOnThePage("local.user", "secret");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "skystore://auth?code=" + code);
        LocalApp.await(() -> broadcasts.contains("signInSuccess.action"), "the sign-in broadcast");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // past the page's 20-second check
        assertEquals(List.of(), timeouts);
    }

    /** Taps the landing page's sign-in button and opens the page it starts. */
    private WebOAuthActivity openLoginPage() {
        LandingSignInActivity landing = app.open(LandingSignInActivity.class,
                NavigationController.getLandingSignInIntent(app.application));
        landing.findViewById(R.id.btn_landing_sign_in).performClick();
        Intent login = LocalApp.await(() -> shadowOf(app.application).getNextStartedActivity(), "the login page");
        assertEquals(WebOAuthActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(WebOAuthActivity.class, login).setup().get();
    }

    /** What the login page's form does: posts the user and password, and answers the code it redirects with. */
    private String signInOnThePage(String user, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.base() + "/api/signin").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return new ObjectMapper().readTree(connection.getInputStream()).get("code").asText();
    }
}
