/*
 * Wraps a given Context as an Application. Files, application info, content resolver and system
 * services come from that context, while the package name is fixed and the application context is
 * this object.
 */
package com.welravel.skystore.player;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

public class FakePackageApplication extends Application {

    private final Context context;

    public FakePackageApplication(Context base) {
        super();
        this.context = base;
        // Attaching the base lets the inherited ContextWrapper methods that are not overridden
        // here delegate to the wrapped context too.
        attachBaseContext(base);
    }

    @Override
    public File getFilesDir() {
        return context.getFilesDir();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return context.getApplicationInfo();
    }

    @Override
    public ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    @Override
    public Object getSystemService(String name) {
        return context.getSystemService(name);
    }

    @Override
    public Context getApplicationContext() {
        // Returns this instead of the wrapped context's application, so callers that go through
        // the application context still see the fixed package name.
        return this;
    }

    @Override
    public String getPackageName() {
        return "com.welravel.skystore";
    }
}
