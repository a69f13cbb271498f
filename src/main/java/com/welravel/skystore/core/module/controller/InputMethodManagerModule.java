/*
 * Looks up the input method service through the application context on each call and casts it, so
 * MainAppModule must already hold the app.
 */
package com.welravel.skystore.core.module.controller;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.welravel.skystore.core.module.MainAppModule;

public class InputMethodManagerModule {
    public static InputMethodManager inputMethodManager() {
        return (InputMethodManager) MainAppModule.mainAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
