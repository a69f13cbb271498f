/*
 * Hides or shows the soft keyboard for a view through the shared input method manager from
 * InputMethodManagerModule.
 */
package com.welravel.skystore.core.util;

import android.view.View;

import com.welravel.skystore.core.module.controller.InputMethodManagerModule;

public class KeyboardManager {
    /**
     * A null view is ignored; otherwise the keyboard is hidden using the window token the view is
     * attached to.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManagerModule.inputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManagerModule.inputMethodManager().showSoftInput(view, 0);
    }
}
