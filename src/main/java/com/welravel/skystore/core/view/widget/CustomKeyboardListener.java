/*
 * Receives special key codes; NO_OP ignores them and is the default.
 */
package com.welravel.skystore.core.view.widget;

public interface CustomKeyboardListener {
    CustomKeyboardListener NO_OP = (primaryCode, keyCodes) -> {};
    void onKey(int primaryCode, int[] keyCodes);
}
