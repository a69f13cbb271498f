/*
 * Reacts to the system broadcast sent when device accounts change. If the account manager reports
 * no signed-in user while preferences still hold a profileId, the stored session no longer matches
 * the device, so the user is signed out.
 */
package com.welravel.skystore.core.model.receiver;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.support.util.Log;

public class AccountChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION)) {
            Log.d(getClass().getSimpleName(), "onReceive: LOGIN_ACCOUNTS_CHANGED_ACTION");
            SkyAccountManager skyAccountManager = AccountManagerModule.skyAccountManager();
            // The profileId check limits the sign-out to cases where the app still holds a
            // profile; an already signed-out app is left alone.
            if (!skyAccountManager.isSignedIn() && SkyPreferencesModule.skyPreferences().getString("profileId", null) != null) {
                Log.d(getClass().getSimpleName(), "Signing out user");
                skyAccountManager.signOut(false);
            }
        }
    }
}
