/*
 * Binds the account authenticator service under Robolectric and calls it through the
 * IAccountAuthenticator binder interface. Each call passes a response stub that stores the
 * answered Bundle in a shared reference, and the test reads it right after the call, so the
 * authenticator has to answer within the call. The stub's error callback fails the test. The tests
 * check two things: adding an account answers an intent for the web sign-in activity that carries
 * the response, and only the "skyIdAuthToken" type gets an intent while other types get an error
 * message.
 */
package com.welravel.skystore.core.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.authentication.WebOAuthActivity;
import com.welravel.skystore.core.R;
import com.welravel.skystore.presentation.LocalApp;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The account authenticator service (the manifest's android.accounts.AccountAuthenticator), as the
 * system's account manager binds it when the user adds a Sky Store account from the device's
 * settings: it answers with the sign-in page to open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class SkyAuthenticationServiceTest {
    private LocalApp app;
    /**
     * An in-process proxy over the binder that the service returns from onBind, set in setUp.
     */
    private IAccountAuthenticator authenticator;
    /**
     * Holds only the latest answer; each call's response overwrites it.
     */
    private final AtomicReference<Bundle> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        app = new LocalApp();
        // The framework's authenticator transport checks that callers hold this permission;
        // without it each call would be refused.
        shadowOf(app.application).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // Binding with ACTION_AUTHENTICATOR_INTENT gives the authenticator's binder, and
        // asInterface wraps it so calls stay in this process.
        authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(SkyAuthenticationService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void addingAnAccountAnswersTheSignInPageThatReportsBackToTheAccountManager() throws Exception {
        // No token type and no required features, with empty options.
        authenticator.addAccount(response(), type(), null, null, new Bundle());

        Intent signIn = result.get().getParcelable(AccountManager.KEY_INTENT);
        assertEquals(WebOAuthActivity.class.getName(), signIn.getComponent().getClassName());
        // The response travels inside the intent so the sign-in page can report its outcome back.
        assertNotNull(signIn.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
    }

    @Test
    public void onlyTheSkyIdTokenTypeIsAnsweredWithTheSignInPage() throws Exception {
        Account account = new Account("local.user", type());
        // The one token type expected to open the sign-in page.
        authenticator.getAuthToken(response(), account, "skyIdAuthToken", new Bundle());
        assertNotNull(result.get().getParcelable(AccountManager.KEY_INTENT));

        authenticator.getAuthToken(response(), account, "other", new Bundle());
        // The second call's answer has replaced the first, so this reads the answer for "other".
        assertNull(result.get().getParcelable(AccountManager.KEY_INTENT));
        assertEquals("invalid authTokenType", result.get().getString(AccountManager.KEY_ERROR_MESSAGE));
    }

    /**
     * The app's account type, from its resources.
     */
    private String type() {
        return app.application.getString(R.string.account_type);
    }

    /**
     * Builds a new stub for each call, all writing to the shared result; onRequestContinued does
     * nothing.
     */
    private IAccountAuthenticatorResponse response() {
        return new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result.set(value);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                // Any error callback fails the test with its code and message.
                throw new AssertionError(code + " " + message);
            }
        };
    }
}
