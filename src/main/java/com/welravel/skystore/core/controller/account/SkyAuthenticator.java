/*
 * Plugs into Android's AccountManager as an account authenticator. Adding an account and
 * requesting a skyIdAuthToken are both answered with a bundle whose intent launches sign-in,
 * carrying the caller's response object so the result can be sent back. Credential confirmation,
 * credential updates and token labels return null, feature checks report false, and property
 * editing throws.
 */
package com.welravel.skystore.core.controller.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welravel.skystore.core.controller.NavigationController;

public class SkyAuthenticator extends AbstractAccountAuthenticator
{
    private Intent intent;

    public SkyAuthenticator( Context context )
    {
        super( context );
        // The sign-in intent arrives through a callback and is stored in the intent field whenever
        // that callback runs; getAuthenticatorBundle copies the field, so it must be set before
        // addAccount or getAuthToken is served.
        NavigationController.getInstance().getSignInIntentHammerTime( context, intent -> SkyAuthenticator.this.intent = intent );
    }

    /**
     * Editing authenticator properties is not supported.
     */

    @Override
    public Bundle editProperties( AccountAuthenticatorResponse response, String accountType )
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a bundle holding the sign-in intent.
     */

    @Override
    public Bundle addAccount( AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options ) throws NetworkErrorException
    {
        return getAuthenticatorBundle( response );
    }

    @Override
    public Bundle confirmCredentials( AccountAuthenticatorResponse response, Account account, Bundle options ) throws NetworkErrorException
    {
        return null;
    }

    @Override
    public String getAuthTokenLabel( String authTokenType )
    {
        return null;
    }

    @Override
    public Bundle updateCredentials( AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options ) throws NetworkErrorException
    {
        return null;
    }

    /**
     * Only the "skyIdAuthToken" token type is accepted; any other type yields an error bundle,
     * otherwise a bundle holding the sign-in intent is returned.
     */

    @Override
    public Bundle getAuthToken( AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options ) throws NetworkErrorException
    {
        // authTokenType must not be null, since equals is called on it.
        if ( !authTokenType.equals( "skyIdAuthToken" ) )
        {
            final Bundle result = new Bundle();
            result.putString( AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType" );
            return result;
        }

        return getAuthenticatorBundle( response );
    }

    @Override
    public Bundle hasFeatures( AccountAuthenticatorResponse response, Account account, String[] features ) throws NetworkErrorException
    {
        final Bundle result = new Bundle();
        // Every feature query, including an empty one, is answered as unsupported.
        result.putBoolean( AccountManager.KEY_BOOLEAN_RESULT, false );
        return result;
    }

    /**
     * Putting an intent under KEY_INTENT tells AccountManager that the caller must launch that
     * activity to finish the request, instead of receiving a result directly.
     */
    private Bundle getAuthenticatorBundle( AccountAuthenticatorResponse response )
    {
        // Each call works on its own copy of the intent, holding the current response; the
        // launched activity uses it to report back.
        Intent intent = new Intent( this.intent );
        intent.putExtra( AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response );

        Bundle bundle = new Bundle();
        bundle.putParcelable( AccountManager.KEY_INTENT, intent );

        return bundle;
    }
}
