/*
 * Drives the settings screen: it gets a settings menu either from its launching intent or, when
 * none is given, from the loaded navigation, prunes it and hands it to the page for display. Taps
 * on menu entries reach the CTAHandler, which walks an ordered list of checker/callback pairs and
 * runs only the first pair whose checker accepts the item. The same list decides which entries
 * survive pruning, so it must be filled before a menu is displayed or every leaf entry is dropped.
 * A local sign-in broadcast rebuilds the menu, deferring the rebuild to the next resume while the
 * page is paused.
 */
package com.welravel.skystore.presentation.settings;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RateAppController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.activity.WebExternalActivity;
import com.welravel.skystore.core.controller.listener.SettingsListener;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.UserAccountType;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.RateAppControllerModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.util.AppVersionModule;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.util.AppVersion;
import com.welravel.skystore.core.util.PlayStoreUtils;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.settings.settingsFragments.AutoPlayFragment;
import com.welravel.skystore.presentation.settings.settingsFragments.EmailUsFragment;
import com.welravel.skystore.presentation.settings.settingsFragments.HelpFragment;
import com.welravel.skystore.presentation.settings.settingsFragments.LanguagePreferencesFragment;
import com.welravel.skystore.presentation.settings.settingsFragments.LegalFragment;
import com.welravel.skystore.presentation.settings.settingsFragments.NewsLetterFragment;
import com.welravel.skystore.presentation.settings.settingsFragments.PinManagementFragment;
import com.welravel.skystore.presentation.settings.settingsFragments.PrivacyPreferencesFragment;
import com.welravel.skystore.presentation.settings.settingsFragments.SkyPinFragment;
import com.welravel.skystore.presentation.settings.settingsFragments.StreamingDownloadsSettingsFragment;
import com.welravel.skystore.presentation.settings.settingsFragments.UserInfoFragment;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.StreamSupport;

/**
 * Acts as the page's SettingsListener, so the navigation calls below (first, second and third
 * level, GDPR options) forward to the page, and as the action bar's click listener for back and
 * logo.
 */
public class SettingsPageController extends PageController<SettingsPage> implements SettingsListener, SkyActionBar.OnSkyActionItemClickListener {
    /**
     * Bundle key under which several handlers pass the tapped MenuItemVO to the fragment they
     * open.
     */
    public static final String PARAM_BUNDLE_MENUITEM = "menuItem";
    /**
     * Local broadcast action the login receiver listens for; any broadcast with it rebuilds the
     * settings menu.
     */
    public static final String PARAM_SIGN_IN_SUCCESS = "signInSuccess.action";
    private static final String PARAM_SETTINGS_MENU = "paramSettingsMenu";
    /**
     * Written as a ContentType by one getNavigationIntent overload and as a String by the other.
     */
    private static final String PARAM_SETTINGS_SELECTED_NAV_ID = "paramSettingsSelectionNavId";
    private static final String PARAM_SETTINGS_SELECTION_PATH = "paramsSettingsSelectionPath";
    private static String TAG = SettingsPageController.class.getName();
    private final RateAppController skyRateAppController;
    private final ConnectivityChecker connectivityChecker;
    private final SkyAccountManager skyAccountManager;
    private final SkyPreferences skyPreferences;
    private final DialogHelper dialogHelper;
    private final AppVersion appVersion;
    private final Toaster toaster;
    /**
     * Ordered: onItemSelected stops at the first pair whose checker accepts, so an item several
     * checkers accept always goes to the earliest one, while filterMenu only asks whether any pair
     * accepts.
     */
    private List<Pair<SettingsHandlerChecker, SettingsHandlerCallback>> settingsHandler = new ArrayList<>();
    private BroadcastReceiver loginReceiver;
    /**
     * Set by the streaming and auto-play callbacks so the next isConnectedWithDialog call skips
     * the offline dialog once; that call clears it again whenever it returns true.
     */
    private boolean isOfflineMenuClicked;
    /**
     * True between onPause and onResume; the login receiver reads it to decide between refreshing
     * now and deferring.
     */
    private boolean isPaused;
    /**
     * Refresh recorded by the login receiver while paused; onResume runs it once and clears it, so
     * several broadcasts during one pause lead to a single rebuild.
     */
    private Runnable onResumeSettings = null;

    /**
     * The one menu view currently marked selected, so updateSelectedView can clear it before
     * marking another.
     */
    private View selectedView = null;

    public SettingsPageController(RateAppController skyRateAppController, ConnectivityChecker connectivityChecker, SkyAccountManager skyAccountManager, SkyPreferences skyPreferences, DialogHelper dialogHelper, AppVersion appVersion, Toaster toaster) {
        this.skyRateAppController = skyRateAppController;
        this.connectivityChecker = connectivityChecker;
        this.skyAccountManager = skyAccountManager;
        this.skyPreferences = skyPreferences;
        this.dialogHelper = dialogHelper;
        this.appVersion = appVersion;
        this.toaster = toaster;
    }

    /**
     * Builds each collaborator from its module; this no-argument form is the one used when the
     * page is started from an intent naming this class.
     */
    public SettingsPageController() {
        this(RateAppControllerModule.skyRateAppController(),
                ConnectivityCheckerModule.androidConnectivityChecker(),
                AccountManagerModule.skyAccountManager(),
                SkyPreferencesModule.skyPreferences(),
                DialogHelperModule.skyDialogHelper(),
                AppVersionModule.appVersion(),
                ToasterModule.skyToaster());
    }

    /**
     * Carries a ready menu, the selection path into it and a nav id; REORDER_TO_FRONT brings an
     * existing instance of this page forward instead of stacking a new one.
     */
    public static Intent getNavigationIntent(Context context, MenuItemVO menuItem, ArrayList<MenuItemVO> settingsPath, String selectedNavId) {
        Intent intent = new Intent(context, SettingsPageController.class);
        intent.putExtra(PARAM_SETTINGS_MENU, menuItem);
        intent.putExtra(PARAM_SETTINGS_SELECTED_NAV_ID, selectedNavId);
        intent.putParcelableArrayListExtra(PARAM_SETTINGS_SELECTION_PATH, settingsPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /**
     * Carries no menu, so displaySettings falls back to loading the navigation and uses this
     * ContentType to compute the selection path.
     */
    public static Intent getNavigationIntent(Context context, ContentType settingsSelectedNavId) {
        Intent intent = new Intent(context, SettingsPageController.class);
        intent.putExtra(PARAM_SETTINGS_SELECTED_NAV_ID, settingsSelectedNavId);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }


    @Override
    protected void onDisplayInitialScreen() {
        displaySettings();
        // Settings analytics are initialised with the "faq" section as the starting section.
        SettingsAnalyticsModule.settingsAnalytics().initializeSettingsSectionZeroAnalytics("faq");
    }

    @Override
    protected void onResume() {
        // Registered on each resume; registerLoginReceiver drops any earlier receiver first, so
        // repeated resumes keep one registered.
        registerLoginReceiver();
        // Cleared before the deferred refresh runs, so a broadcast arriving from here on refreshes
        // at once instead of being deferred again.
        isPaused = false;
        super.onResume();
        if (onResumeSettings != null) {
            onResumeSettings.run();
            onResumeSettings = null;
        }
    }

    @Override
    protected void onPause() {
        // The receiver stays registered while paused; this flag only makes it defer the refresh.
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only here, not in onPause, so sign-in broadcasts sent while another page is
        // on top are still seen.
        unregisterLoginReceiver();
    }

    /**
     * Appends every checker/callback pair in priority order; specific content types come first and
     * the two catch-all link checkers last, so an item matched by type is never claimed by the
     * generic external or structured-content handlers.
     */
    private void populateSettingsHandler() {
        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsAccountUser),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    // The entry is only highlighted and the user info opened when online; offline
                    // the dialog shows and nothing is selected.
                    if (isConnectedWithDialog()) {
                        selectItem(view, menuItemVO);
                        Bundle params = new Bundle();
                        params.putParcelable(PARAM_BUNDLE_MENUITEM, menuItemVO);
                        Fragment fragment = UserInfoFragment.newInstance();
                        fragment.setArguments(params);
                        openSecondLevel(fragment, getString(R.string.userInfoTitle));
                    }
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsAccountSignIn),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    // Unlike the user info entry, the sign-in entry is highlighted before the
                    // connectivity check, so it stays selected even when the offline dialog
                    // appears.
                    selectItem(view, menuItemVO);
                    if (isConnectedWithDialog()) {
                        goToFirstLevel();
                        skyAccountManager.signIn();
                    }
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsAccountLink),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    // A non-guest account type opens the external service app without any
                    // connectivity check; otherwise, when online, the web link flow starts and its
                    // outcome comes back to onActivityResult under SKY_LINK_REQUEST_CODE.
                    if (isLinkNameSkyAccount()) {
                        PlayStoreUtils.goToSkyServiceApp(SettingsPageController.this);
                    } else if (isConnectedWithDialog()) {
                        goToFirstLevel();
                        startActivityForResult(NavigationController.getWebExternalIntent(this, WebExternalActivity.State.LinkMyAccount), RequestCodes.SKY_LINK_REQUEST_CODE);
                    }
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsAccountPinManagement),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    // Without an EXTERNAL link the local PIN management screen opens; with one,
                    // SkyPinFragment opens only when online, and offline nothing opens and no
                    // dialog is shown.
                    if (Strings.isNullOrEmpty(menuItemVO.getLinkByRel(MenuItemLinkVO.REL.EXTERNAL))) {
                        openSecondLevel(PinManagementFragment.newInstance(), getString(R.string.pinManagementTitle));

                    } else {

                        String linkHref = menuItemVO.getLinkByRel(MenuItemLinkVO.REL.EXTERNAL);
                        if (linkHref != null && !linkHref.isEmpty() && connectivityChecker.isConnected()) {
                            selectItem(view, menuItemVO);
                            openSecondLevel(SkyPinFragment.newInstance(optionTitle), optionTitle);

                        }
                    }
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsAboutUs),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    goToFirstLevel();
                    // The banner link goes to the find-out-more page; its result under
                    // FOM_REQUEST_CODE can finish this page in onActivityResult.
                    String bannerHref = menuItemVO.getLinkByRel(MenuItemLinkVO.REL.BANNER);
                    startActivityForResult(NavigationController.getFindOutMoreIntent(getPageController(), bannerHref), RequestCodes.FOM_REQUEST_CODE);
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsFAQ),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    // The last entry of the intent's selection path says which FAQ topic the
                    // caller wanted opened.
                    MenuItemVO lastMenu = ListHelper.last(optionPath);

                    // Example: a path ending in this same FAQ item opens help at its start, while
                    // a path ending in one of its child topics selects that child.
                    boolean isSameMenuAsLast = lastMenu != null && menuItemVO.getContentType().equals(lastMenu.getContentType());

                    if (lastMenu == null || isSameMenuAsLast) {
                        openSecondLevel(HelpFragment.newInstance(menuItemVO), optionTitle);
                    } else {
                        String selectedNavId = getIntent().getStringExtra(PARAM_SETTINGS_SELECTED_NAV_ID);
                        // Position of the child whose content type matches the path's last entry,
                        // handed to HelpFragment as the initial selection.
                        int menuItemSelectedIndex = ListHelper.indexOf(menuItemVO.getItems(), (item) -> item.getContentType() != null && item.getContentType().equals(lastMenu.getContentType()));
                        openSecondLevel(HelpFragment.newInstance(menuItemVO, menuItemSelectedIndex, selectedNavId), optionTitle);
                        // Removed once used, so later openings of help in this page are not
                        // steered to the same entry.
                        getIntent().removeExtra(PARAM_SETTINGS_SELECTED_NAV_ID);

                    }
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsEmail),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    openSecondLevel(EmailUsFragment.newInstance(optionTitle), optionTitle);
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsStreaming),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    // Set before opening so the offline check that runs after this callback for
                    // analytics does not show the connection dialog for this offline-capable
                    // screen.
                    isOfflineMenuClicked = true;
                    openSecondLevel(StreamingDownloadsSettingsFragment.newInstance(), optionTitle);
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsAutoPlay),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    // Same as streaming: the auto-play screen opens even offline, and the
                    // following connectivity check is skipped once.
                    isOfflineMenuClicked = true;
                    Bundle params = new Bundle();
                    params.putParcelable(PARAM_BUNDLE_MENUITEM, menuItemVO);
                    Fragment fragment = AutoPlayFragment.newInstance();
                    fragment.setArguments(params);
                    openSecondLevel(fragment, optionTitle);
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsRateApp),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    goToFirstLevel();
                    skyRateAppController.rateApp();
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsOtherApps),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    goToFirstLevel();
                    PlayStoreUtils.goToOtherSkyAppsInPlayStore(getPageController());
                }));


        // Uses the varargs overload to match three types; because this pair comes before the
        // legal-fragment pair, SettingsLegal and SettingsPrivacy items always open the GDPR
        // privacy options.
        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsPrivacyOptions, ContentType.SettingsLegal, ContentType.SettingsPrivacy),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    openGDPRPrivacyOptions();
                }));


        // Any item this checker accepts for SettingsLegal or SettingsPrivacy is already taken by
        // the pair above under the same availability rule, so in onItemSelected this callback acts
        // only on SettingsTermsConditions; the extra types still matter to filterMenu.
        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem ->
                        isMenuValid(menuItem, ContentType.SettingsTermsConditions) ||
                                isMenuValid(menuItem, ContentType.SettingsLegal) ||
                                isMenuValid(menuItem, ContentType.SettingsPrivacy),

                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    openSecondLevel(LegalFragment.newInstance(menuItemVO), optionTitle);
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsLicenses),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    // Licence text comes from a bundled file named by a string resource rather
                    // than from a menu link.
                    openSecondLevel(LegalFragment.newInstanceFromFile(getResources().getString(R.string.license_label)), optionTitle);
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsLanguagePreferences),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    Bundle params = new Bundle();
                    params.putParcelable(PARAM_BUNDLE_MENUITEM, menuItemVO);
                    Fragment fragment = LanguagePreferencesFragment.newInstance();
                    fragment.setArguments(params);
                    openSecondLevel(fragment, optionTitle);
                }));

        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> isMenuValid(menuItem, ContentType.SettingsPrivacyPreferences),
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    Bundle params = new Bundle();
                    params.putParcelable(PARAM_BUNDLE_MENUITEM, menuItemVO);
                    Fragment fragment = PrivacyPreferencesFragment.newInstance(skyPreferences);
                    fragment.setArguments(params);
                    openSecondLevel(fragment, optionTitle);
                }));

        // Catch-all for entries available to the current account that carry exactly one link, that
        // link being a non-empty EXTERNAL one.
        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> {
                    boolean isMenuAccessible = isAvailableOnCurrentAccountStatus(menuItem);
                    boolean isSingularSubMenu = menuItem.getLinks() != null && menuItem.getLinks().size() == 1;
                    boolean isMenuValid = !Strings.isNullOrEmpty(menuItem.getLinkByRel(MenuItemLinkVO.REL.EXTERNAL));
                    return isMenuAccessible && isSingularSubMenu && isMenuValid;
                },
                (view, menuItemVO, optionTitle, optionPath) -> {
                        // The title (or label) is compared case-insensitively with resource
                        // strings to pick the newsletter or cookies screens; any other title opens
                        // the link in a web page, only when online and without any offline dialog.
                        if(optionTitle.equalsIgnoreCase(getString(R.string.constant_navid_newsletter))){
                            selectItem(view, menuItemVO);
                            openSecondLevel(NewsLetterFragment.newInstance(optionTitle), optionTitle);
                        }else if(optionTitle.equalsIgnoreCase(getString(R.string.constant_navid_settings_cookies))){
                            selectItem(view, menuItemVO);
                            openSecondLevel(LegalFragment.newInstanceFromFile(getResources().getString(R.string.cookies_label)), optionTitle);
                        }else if(connectivityChecker.isConnected()) {
                            String linkHref = menuItemVO.getLinkByRel(MenuItemLinkVO.REL.EXTERNAL);
                            startActivityForResult(NavigationController.getWebExternalIntent(getPageController(), linkHref), 1);
                        }
                }));

        // Catch-all for entries with exactly one link whose STRUCTURED_CONTENT link is non-empty;
        // they open as legal content built from the item.
        settingsHandler.add(Pair.create((SettingsHandlerChecker) menuItem -> {
                    boolean isMenuAccessible = isAvailableOnCurrentAccountStatus(menuItem);
                    boolean isSingularSubMenu = menuItem.getLinks() != null && menuItem.getLinks().size() == 1;
                    boolean isMenuValid = !Strings.isNullOrEmpty(menuItem.getLinkByRel(MenuItemLinkVO.REL.STRUCTURED_CONTENT));
                    return isMenuAccessible && isSingularSubMenu && isMenuValid;
                },
                (view, menuItemVO, optionTitle, optionPath) -> {
                    selectItem(view, menuItemVO);
                    openSecondLevel(LegalFragment.newInstance(menuItemVO), optionTitle);
                    // Marks the tapped view itself, replacing whichever view selectItem found by
                    // content type.
                    updateSelectedView(view);
                }));
        /** End Settings Handlers **/
    }

    /**
     * Accepts the item only if it is available for the current sign-in state and its content type
     * equals one of the given types; with no types it returns false. Calls passing exactly one
     * type resolve to the private overload below, which Java prefers over varargs, and both give
     * the same answer.
     */
    protected boolean isMenuValid(MenuItemVO menuItem, ContentType... contentTypes) {
        if (!isAvailableOnCurrentAccountStatus(menuItem)) {
            return false;
        }

        for (ContentType contentType : contentTypes) {
            if (contentType.equals(menuItem.getContentType())) {
                return true;
            }
        }

        return false;
    }

    private boolean isMenuValid(MenuItemVO menuItem, ContentType contentType) {
        boolean isMenuContentTypeValid = contentType.equals(menuItem.getContentType());
        boolean isMenuAvailableOnCurrentAccountStatus = isAvailableOnCurrentAccountStatus(menuItem);
        return isMenuContentTypeValid && isMenuAvailableOnCurrentAccountStatus;
    }

    /**
     * Example: an item needing sign-in is hidden while signed out, one needing sign-out is hidden
     * while signed in, and an item flagged with both is never available.
     */
    private boolean isAvailableOnCurrentAccountStatus(MenuItemVO menuItem) {
        return (!menuItem.needsLoggedIn() || skyAccountManager.isSignedIn()) &&
                (!menuItem.needsLoggedOut() || !skyAccountManager.isSignedIn());
    }

    private void displaySettings() {
        Log.i(TAG, "displaySettings");
        // With a menu in the intent it is filtered and shown directly; otherwise setSettingsMenu
        // runs, which first requires a connection and then takes the settings menu from the
        // navigation.
        MenuItemVO menu = getIntent().getParcelableExtra(PARAM_SETTINGS_MENU);
        if (menu != null) {
            displaySettings(menu, getIntent().getParcelableArrayListExtra(PARAM_SETTINGS_SELECTION_PATH));
        } else {
            setSettingsMenu();
        }
    }

    private void displaySettings(MenuItemVO menuItem, ArrayList<MenuItemVO> selectionPath) {
        // Filtering removes entries in place, so it runs on the object returned by the builder's
        // clone rather than on the one read from the intent or kept by the loaded navigation.
        menuItem = filterMenu(MenuItemVO.Builder.aMenuItemVO().clone(menuItem), 1);

        getPage().displaySettings(getPageController(), menuItem, appVersion, selectionPath);
    }

    /**
     * Walks backwards so removing entry i does not shift entries not yet visited. Depth limits
     * pruning: called with 1, top-level entries and their children are checked, deeper levels are
     * left untouched. An entry is kept when it has children or some handler accepts it; a group
     * whose children are all pruned is still kept, since its children were counted before the
     * recursion.
     */
    private MenuItemVO filterMenu(MenuItemVO menuItem, int depth) {
        if (menuItem.getItems() != null && depth >= 0) {
            for (int i = menuItem.getItems().size() - 1; i >= 0; i--) {
                MenuItemVO subMenuItem = menuItem.getItems().get(i);
                boolean hasSubMenu = subMenuItem.getItems() != null && subMenuItem.getItems().size() > 0;
                boolean hasHandler = StreamSupport.stream(settingsHandler).anyMatch((p) -> p.first.canHandle(subMenuItem));
                if (hasSubMenu || hasHandler) {
                    filterMenu(subMenuItem, depth - 1);
                } else {
                    Log.i(TAG, String.format("filterMenu [navId:%s] [label:%s] : removed", subMenuItem.getContentType() != null ? subMenuItem.getContentType().getNavId() : null, subMenuItem.getLabel()));
                    menuItem.getItems().remove(i);
                }
            }
        }

        return menuItem;
    }

    private void setSettingsMenu() {
        // Offline, the dialog shows and no menu is loaded or displayed.
        if (isConnectedWithDialog()) {
            NavigationController.getInstance().loadNavigation(menuContent -> {
                MenuItemVO settingsMenu = menuContent.getSettingsStructured();
                ContentType selected = getIntent().getParcelableExtra(PARAM_SETTINGS_SELECTED_NAV_ID);
                // The nav id from the intent, if any, becomes the selection path into the loaded
                // settings menu's children.
                displaySettings(settingsMenu, MenuItemVO.getChildPath(settingsMenu.getItems(), selected == null ? null : selected.getNavId()));
            }, null);
        }
    }

    @Override
    public void onBackPressed() {
        // The action bar's history is stepped back on every back press, before the page decides
        // whether it consumes the press.
        SkyActionBar skyActionBar = tryGetSkyActionBar();
        if (skyActionBar != null) {
            skyActionBar.pressUpAndGetHistory();
        }
        boolean isHandled = getPage().handleBackPressed();
        if (!isHandled) {
            // Only when the page has no deeper level to return to does the default back handling
            // run.
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.SKY_LINK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The menu is rebuilt after a successful link, since entries can depend on the
                // account's state.
                displaySettings();
                toaster.toastMessage(R.string.linkedAccountSuccess);
                SettingsAnalyticsModule.settingsAnalytics().linkAccountSuccessAnalytics();

            } else if (resultCode == RESULT_CANCELED) {
                toaster.toastMessage(R.string.linkedAccountFailed);
                AnalyticsForErrorMessage.LINKED_ACCOUNT_FAILED.setAnalyticsMessageForErrors();
            }
        } else if (requestCode == RequestCodes.FOM_REQUEST_CODE) {
            // Result code RESULT_OK or 45 from the find-out-more page makes this page pass result
            // code 26 back to its caller and close.
            if (resultCode == RESULT_OK || resultCode == 45) {
                setResult(26);
                finish();
            }
        }
    }

    @Override
    protected void onSetupCTADispatcher() {
        // The dispatcher wraps the handler field, which reads settingsHandler at tap time, so the
        // pairs added just below are in place before any tap arrives.
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(handler));
        skyRateAppController.initialize(this);
        dialogHelper.initialize(this);
        populateSettingsHandler();
    }

    @Override
    public void goToFirstLevel() {
        getPage().goToFirstLevel();
    }

    @Override
    public void openSecondLevel(Fragment fragment, String title) {
        getPage().openSecondLevel(fragment, title);
    }

    @Override
    public void openThirdLevel(Fragment fragment, String title) {
        getPage().openThirdLevel(fragment, title);
    }

    @Override
    public void openGDPRPrivacyOptions() {
        getPage().openGDPRPrivacyOptions();
    }

    @Override
    public void onActionItemClicked(SkyActionBar.ActionItem actionItem) {
        switch (actionItem) {
            case BACK:
                onBackPressed();
                break;
            case LOGO:
                // The logo leads to the home browse page unless the navigation is acting as a
                // player, in which case it does nothing.
                if (!NavigationController.getInstance().isActAsPlayer()) {
                    startActivity(NavigationController.getBrowseIntent(this, ContentType.Home));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and opens the network-error dialog only when offline and no offline-capable
     * entry was just opened. Every true result also clears isOfflineMenuClicked, so the skip
     * applies to one call only.
     */
    private boolean isConnectedWithDialog() {
        if (!connectivityChecker.isConnected() && !isOfflineMenuClicked) {
            startActivity(NavigationController.getSkyGenericDialogIntent(this, R.string.errorCannotConnectToSkystore, R.string.genericANetworkConnectionIsRequired, AlertType.ERROR));
            return false;
        } else {
            isOfflineMenuClicked = false;
        }
        return true;
    }

    private boolean isLinkNameSkyAccount() {
        // Any account type stored under "account_type" other than GUEST counts as a linked
        // account.
        return UserAccountType.toUserAccountType(skyPreferences.getString("account_type", null)) != UserAccountType.GUEST;

    }

    private interface SettingsHandlerChecker {
        boolean canHandle(MenuItemVO menuItem);
    }

    private interface SettingsHandlerCallback {
        void handle(View view, MenuItemVO selectedMenu, String optionTitle, ArrayList<MenuItemVO> optionPath);
    }

    /**
     * Receives menu taps, sign-out and developer-info requests from the page.
     */
    private final CTAHandler handler = new CTAHandler() {
        @Override
        public void onItemSelected(View view, MenuItemVO menuItem) {
            for (Pair<SettingsHandlerChecker, SettingsHandlerCallback> pair : settingsHandler) {
                SettingsHandlerChecker checker = pair.first;
                SettingsHandlerCallback callback = pair.second;
                if (checker.canHandle(menuItem)) {
                    // The option title falls back to the label when the item has no title; the
                    // selection path always comes from the launching intent, whichever entry was
                    // tapped.
                    callback.handle(view, menuItem, menuItem.getTitle() != null ? menuItem.getTitle() : menuItem.getLabel(), getIntent().<MenuItemVO>getParcelableArrayListExtra(PARAM_SETTINGS_SELECTION_PATH));
                    ContentType menuContentType = menuItem.getContentType();
                    // Runs after the callback, so its connectivity check sees, and clears, the
                    // flag set by the streaming and auto-play callbacks.
                    SettingsAnalyticsModule.settingsAnalytics().onItemSelectedSettingAnalytics(menuContentType, isLinkNameSkyAccount(), isConnectedWithDialog());
                    // Only the first matching pair handles the tap; an item that no checker
                    // accepts produces no action and no analytics.
                    break;
                }
            }
        }

        @Override
        public void onSignOut() {
            // The sign-out confirmation only appears when online, but the sign-out analytics are
            // recorded either way.
            if (isConnectedWithDialog()) {
                getPage().showSignoutConfirmation(SettingsPageController.this);
            }
            SettingsAnalyticsModule.settingsAnalytics().signOutAnalytics();
        }

        @Override
        public void onOpenDevInfo() {
            startActivity(NavigationController.getDevInfoIntent(SettingsPageController.this));
        }
    };

    /**
     * Depth-first search from the given view for a view whose tag is a MenuItemVO of the same
     * content type; the first match becomes the selected view and stops the search, and false
     * means nothing was marked.
     */
    private boolean selectItem(View menuView, MenuItemVO menuItem) {
        if (menuView.getTag() instanceof MenuItemVO && menuItem.getContentType().equals((((MenuItemVO) menuView.getTag()).getContentType()))) {
            updateSelectedView(menuView);
            return true;
        }

        if (!(menuView instanceof ViewGroup))
            return false;

        ViewGroup viewGroup = (ViewGroup) menuView;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (selectItem(viewGroup.getChildAt(i), menuItem))
                return true;
        }

        return false;
    }

    /**
     * Keeps at most one view selected by clearing the previous one first.
     */
    private void updateSelectedView(View newSelectedView) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        newSelectedView.setSelected(true);
        selectedView = newSelectedView;
    }

    private void registerLoginReceiver() {
        // Drop the receiver of a previous resume so only one stays registered
        if (loginReceiver != null) {
            unregisterLoginReceiver();
        }
        // Refreshes at once when visible; while paused it stores one pending refresh, which
        // onResume runs.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isPaused) {
                    displaySettings();
                } else {
                    onResumeSettings = () -> displaySettings();
                }

            }
        };

        IntentFilter filter = new IntentFilter(PARAM_SIGN_IN_SUCCESS);
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        // Also used by registerLoginReceiver to drop the receiver of an earlier resume before a
        // new one is created.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }
}
