/*
 * Deprecated contract for an account controller: reading its authentication state, signing in and
 * out, deleting user content and licences, adding an account from an intent, registering listeners
 * and renewing the session.
 */
package com.welravel.skystore.core.controller.account;

import android.content.Context;
import android.content.Intent;

@Deprecated
public interface SkyAccountManager
{
    State getState();

    void signIn();

    void signOut( boolean signOutAll );

    void deleteUserContent();

    void deleteUserLicenses();

    boolean addAccount( Intent intent );

    void registerListeners();

    void unregisterListeners();

    void renewSession( Context context );

    boolean isSignedIn();

    enum State
    {
        Idle,
        Authenticating
    }

    /**
     * Interface fields are implicitly public, static and final.
     */
    static final String SIGN_IN_SUCCESS_ACTION = "signInSuccess.action";
    static final String SIGN_IN_FAIL_ACTION = "signInFail.action";
    static final String SESSION_REFRESHED_ACTION = "sessionRefreshed.action";
    static final String SIGN_OUT_ACTION = "signOut.action";
}
