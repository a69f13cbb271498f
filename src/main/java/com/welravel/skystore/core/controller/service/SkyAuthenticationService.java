/*
 * Android service that hands clients binding to it the binder of a SkyAuthenticator it creates for
 * itself.
 */
package com.welravel.skystore.core.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welravel.skystore.core.controller.account.SkyAuthenticator;

public class SkyAuthenticationService extends Service {

    private SkyAuthenticator authenticator;

    @Override
    public void onCreate() {
        // Built once in onCreate, so every later onBind returns this same authenticator's binder.
        authenticator = new SkyAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

}
