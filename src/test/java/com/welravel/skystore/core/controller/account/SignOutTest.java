/*
 * Signs a viewer in by adding an account of the app's account type to Robolectric's
 * AccountManager, then calls SkyAccountManager.signOut(true) and checks its three effects: the
 * account is removed, exactly one local "signOut.action" broadcast is sent, and CacheSyncService
 * is started.
 */
package com.welravel.skystore.core.controller.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.app.R;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.controller.service.CacheSyncService;
import com.welravel.skystore.core.module.controller.AccountManagerModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sign-out through the app's account manager, as the settings' sign-out and the server's logout call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class SignOutTest {

    @Test
    public void signOutRemovesTheAccountTellsTheAppAndSyncsTheCache() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.get(app);
        String accountType = app.getString(R.string.account_type);
        // This account alone is enough for isSignedIn to turn true, as the next assertion checks.
        shadowOf(accounts).addAccount(new Account("viewer@local", accountType));
        SkyAccountManager skyAccountManager = AccountManagerModule.skyAccountManager();
        assertTrue(skyAccountManager.isSignedIn());

        List<String> broadcasts = new ArrayList<>();
        // The receiver is registered before sign-out so the broadcast isn't missed; its filter
        // admits only "signOut.action", so the list counts nothing else.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("signOut.action"));

        skyAccountManager.signOut(true);
        // LocalBroadcastManager delivers sendBroadcast through the main looper, so the broadcast
        // only reaches the receiver once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(skyAccountManager.isSignedIn());
        assertEquals(0, accounts.getAccountsByType(accountType).length);
        assertEquals(List.of("signOut.action"), broadcasts);
        boolean cacheSync = false;
        // Drains every started service, since others may start as well; the test passes if any one
        // of them is CacheSyncService.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            cacheSync |= CacheSyncService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(cacheSync);
    }
}
