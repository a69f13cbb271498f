/*
 * Screen controller behind the settings page. It lays out a pane view whose first pane is a
 * SettingsFragment, saves and restores its menu, version label and selection path through a
 * Bundle, and drives the privacy-options consent overlay. onShow must run before the pane and
 * overlay methods, since it sets paneView, host and the consent views they use. Consent-library
 * callbacks then show or hide the overlay, spinner and background.
 */
package com.welravel.skystore.presentation.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.fragment.SignOutFragment;
import com.welravel.skystore.core.model.analytics.GDPRConsentLibController;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.PaneView;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.presentation.settings.settingsFragments.PinManagementFragment;

import java.util.ArrayList;

public class SettingsScreen extends ScreenController<CTAHandler.Dispatcher> implements GDPRConsentLibController.GDPRConsentLibListener {

    /**
     * Rebuilds the screen from the Bundle written by saveScreenState, so the keys used in both
     * places must stay in step.
     */
    public static final Creator<SettingsScreen> CREATOR = SettingsScreen::new;

    private static final String MENU_KEY = "SettingsScreen.Menu";
    private static final String APP_VERSION_KEY = "SettingsScreen.AppVersion";
    private static final String MENU_SELECTION_PATH_KEY = "SettingsScreen.MenuSelectionPath";

    private MenuItemVO menu = null;
    private String appVersion = null;
    private PaneView paneView;

    private ViewGroup cmpConsentsView;
    private View cmpBackground;
    private SettingsPageController host;
    private ArrayList<MenuItemVO> menuSelectionPath = null;

    public SettingsScreen(MenuItemVO menu, String appVersion, ArrayList<MenuItemVO> menuSelectionPath) {
        this.menu = menu;
        this.appVersion = appVersion;
        this.menuSelectionPath = menuSelectionPath;
    }

    private SettingsScreen(Bundle savedInstanceState) {
        menu = savedInstanceState.getParcelable(MENU_KEY);
        appVersion = savedInstanceState.getString(APP_VERSION_KEY);
        // May be null here, in which case onPaneViewLoaded replays nothing.
        menuSelectionPath = savedInstanceState.getParcelableArrayList(MENU_SELECTION_PATH_KEY);
    }

    @Override
    public void saveScreenState(Bundle outBundle) {
        outBundle.putParcelable(MENU_KEY, menu);
        outBundle.putString(APP_VERSION_KEY, appVersion);
        outBundle.putParcelableArrayList(MENU_SELECTION_PATH_KEY, menuSelectionPath);
    }

    /**
     * Exposes the inherited ctaDispatcher to the fragment, which fires all its taps through it.
     */
    public CTAHandler.Dispatcher getDispatcher() {
        return ctaDispatcher;
    }

    @Override
    public void onShow(PageController controller) {
        controller.setContentView(R.layout.activity_settings_structured);

        String title =  menu.getTitle() != null ? menu.getTitle() : menu.getLabel();

        host = (SettingsPageController) controller;
        SkyActionBar actionBar = host.tryGetSkyActionBar();
        // Action bar clicks go to the controller itself, which must implement
        // OnSkyActionItemClickListener or the cast throws.
        actionBar.setOnSkyActionItemClickListener((SkyActionBar.OnSkyActionItemClickListener) controller);
        actionBar.setActionBarState(ActionBarState.SETTINGS, title);

        paneView = controller.findViewById(R.id.settings_pane_view);
        // The callback passed here is what triggers onPaneViewLoaded and its replay of
        // menuSelectionPath.
        paneView.initialize(controller.getFragmentManager(), controller.getPageController().tryGetSkyActionBar(), () -> onPaneViewLoaded(controller));
        paneView.setFirstPaneFragment(SettingsFragment.newInstance(menu, appVersion), title);

        cmpConsentsView = controller.findViewById(R.id.cmp_consents);
        cmpBackground = controller.findViewById(R.id.translucent_bg);

        // Registers for consent-library callbacks only when the consent platform is enabled for
        // this environment; openGDPRPrivacyOptions checks the same flag.
        if (EnvironmentHelper.getCmpEnabled(MainAppModule.mainAppContext())) {
            GDPRConsentLibController.consentLibController().addListener(this);
        }

        // A PinManagementFragment that the fragment manager already holds in the second pane is
        // set as the second pane again, with the PIN management title.
        Fragment secondPane = controller.getFragmentManager().findFragmentById(R.id.second_pane);
        if (secondPane instanceof PinManagementFragment) {
            openSecondLevel(secondPane, controller.getString(R.string.pinManagementTitle));
        }
    }

    private void onPaneViewLoaded(PageController controller) {
        if (menuSelectionPath != null) {
            View releventView = controller.findViewById(R.id.settings_pane_view);
            // Fires each saved item in order as an item selection, passing the pane view as the
            // view.
            for (MenuItemVO item : menuSelectionPath) {
                getDispatcher().fireOnItemSelected(releventView, item);
            }
        }
    }

    public void showSignoutConfirmation(PageController controller) {
        Fragment dialog = SignOutFragment.newInstance();
        // The sign-out dialog is added as a fragment into the settings layout container.
        controller.getFragmentManager().beginTransaction().add(R.id.activity_settings_structured, dialog).commit();
    }

    public void goToFirstLevel() {
        paneView.backToFirstPane();
    }

    public void openSecondLevel(Fragment fragment, String title) {
        paneView.setSecondPaneFragment(fragment, title);
    }

    public void openThirdLevel(Fragment fragment, String title) {
        paneView.setThirdPaneFragment(fragment, title);
    }

    public void openGDPRPrivacyOptions() {
        if(EnvironmentHelper.getCmpEnabled(MainAppModule.mainAppContext())){
            GDPRConsentLibController.consentLibController().buildGDPRConsentLib();
            GDPRConsentLibController.consentLibController().showPM();
            // The translucent background and spinner stay up until onConsentUIReady hides the
            // spinner or onError hides both.
            cmpBackground.setVisibility(View.VISIBLE);
            host.findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
        }
    }

    public boolean handleBackPressed() {
        return paneView == null? false : paneView.handleBackPressed();
    }

    private void showView(View view){
        if(view.getParent() == null){
            // Fresh wrap-content parameters are set before the consent view is added to
            // cmpConsentsView; a view that already has a parent is left as it is.
            view.setLayoutParams(new ViewGroup.LayoutParams(0,0));
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.bringToFront();
            view.requestLayout();
            cmpConsentsView.addView(view);
        }
    }

    private void removeView(View view){
        if(view.getParent() != null){
            cmpConsentsView.removeView(view);
            // The background is hidden only when the view was actually attached.
            cmpBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConsentUIReady(View view) {
        host.findViewById(R.id.progress_spinner).setVisibility(View.GONE);
        showView(view);
    }

    @Override
    public void onConsentUIFinished(View view) {
        removeView(view);
    }

    @Override
    public void onConsentReady() { }

    @Override
    public void onError() {
        // Clears the overlay and spinner before a network error dialog is started from the host
        // activity.
        cmpBackground.setVisibility(View.GONE);
        host.findViewById(R.id.progress_spinner).setVisibility(View.GONE);
        Intent dialogActivity = NavigationController.getSkyGenericDialogIntent(host,
                R.string.errorCannotConnectToSkystore,
                R.string.genericANetworkConnectionIsRequired,
                R.string.txtOk,
                null,
                SkyGenericDialogActivity.DIALOG_EXIT_STRATEGY.CLOSE_ON_OK_AND_CANCEL,
                AlertType.ERROR);

        // NO_HISTORY keeps the error dialog out of the back stack once the user leaves it.
        dialogActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        host.startActivity(dialogActivity);
    }

}
