/*
 * Registers itself with ApplicationModule when created, releases the shared DRMAgent instance when
 * terminated, and installs MultiDex once its base context is attached.
 */
package com.welravel.skystore.player;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.welravel.skystore.player.module.ApplicationModule;
import com.lannebex.drmagent.DRMAgent;

public class PlayerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ApplicationModule.setApplication(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Release DRMAgent
        DRMAgent.DRMAgentFactory.releaseInstance();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context has to be attached before MultiDex.install uses this application as a
        // Context.
        super.attachBaseContext(base);
        /*
          MultiDex.install may throw a RuntimeException when running under Robolectric.
          The exception is swallowed in that case only and re-thrown otherwise.
        */
        try {
            MultiDex.install(this);
        } catch (RuntimeException runtimeException) {
            boolean inRobolectricMode = false;

            try {
                // Class.forName throws when the Robolectric class is absent, which leaves the flag
                // false. When the class is present it returns a non-null Class, so the flag is
                // true. The check therefore only tests whether that class is loadable.
                inRobolectricMode = Class.forName("org.robolectric.Robolectric") != null;
            } catch (ClassNotFoundException ignored) {
            }

            if (!inRobolectricMode) {
                throw runtimeException;
            }
        }
    }
}
