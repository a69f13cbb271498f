/*
 * Lets an implementer handle a back press; NO_OP returns false every time.
 */
package com.welravel.skystore.core.controller.listener;

public interface OnBackPressedListener {
    OnBackPressedListener NO_OP = () -> false;

    boolean handleBackPressed();
}
