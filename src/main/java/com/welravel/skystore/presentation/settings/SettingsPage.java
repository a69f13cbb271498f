/*
 * Page for the settings area, whose current screen is a SettingsScreen. displaySettings builds
 * that screen from the menu, a version label and an optional selection path, and the navigation,
 * privacy-options and sign-out methods forward to it. With no handler attached, the page supplies
 * the no-op dispatcher.
 */
package com.welravel.skystore.presentation.settings;

import android.app.Fragment;
import android.content.Context;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.util.AppVersion;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.ArrayList;

public class SettingsPage extends Page<CTAHandler.Dispatcher> {

    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }

    public void displaySettings(PageController controller, MenuItemVO menu,
                                AppVersion appVersion, ArrayList<MenuItemVO> menuSelectionPath) {
        // The controller also serves as the Context for the version-label string lookups.
        changeCurrentScreen(controller, new SettingsScreen(menu, getVersionLabel(appVersion, controller), menuSelectionPath));
    }

    public void goToFirstLevel() {
        getScreen().goToFirstLevel();
    }

    public void openSecondLevel(Fragment fragment, String title) {
        getScreen().openSecondLevel(fragment, title);
    }

    public void openThirdLevel(Fragment fragment, String title) {
        getScreen().openThirdLevel(fragment, title);
    }

    public void openGDPRPrivacyOptions() {
        getScreen().openGDPRPrivacyOptions();
    }

    public boolean handleBackPressed() {
        // Reports the back press as unhandled when no screen is current.
        return getScreen() == null ? false : getScreen().handleBackPressed();
    }

    public void showSignoutConfirmation(PageController controller) {
        getScreen().showSignoutConfirmation(controller);
    }

    private SettingsScreen getScreen() {
        return (SettingsScreen) getCurrentScreen();
    }


    /**
     * Builds name, spacing string and code only when the code is non-zero and the name is
     * non-blank; for example, name 2.1 and code 40 give 2.1, then the spacing text, then 40.
     * Otherwise the could-not-determine text is returned.
     */
    private String getVersionLabel(AppVersion appVersion, Context context) {
        if (appVersion != null) {
            int appVersionCode = appVersion.getAppVersionCode();
            String versionName = appVersion.getVersionName();
            if (appVersionCode != 0 && Strings.isNotBlank(versionName)) {
                return versionName + context.getString(R.string.movieInfoSpacing) + appVersionCode;
            }
        }
        return context.getString(R.string.couldNotDetermineVersion);
    }
}
