/*
 * Applies a background to the given window; implementations decide which one.
 */
package com.welravel.skystore.core.view;

import android.view.Window;

public interface WindowBackgroundSetter {

    void setBackground(Window window);

}
