/*
 * Settings navigation: return to the first level, open a fragment with a title at the second or
 * third level, or open GDPR privacy options.
 */
package com.welravel.skystore.core.controller.listener;

import android.app.Fragment;

public interface SettingsListener {
    void goToFirstLevel();

    void openSecondLevel(Fragment fragment, String title);

    void openThirdLevel(Fragment fragment, String title);

    void openGDPRPrivacyOptions();
}
