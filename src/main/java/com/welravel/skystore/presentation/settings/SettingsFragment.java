/*
 * Shows the settings menu held in its MenuItemVO argument and reports taps to the current
 * SettingsScreen's dispatcher. Rows are built recursively up to MENU_DEPTH and filtered by sign-in
 * state, and the account-user item becomes a username row with a sign-out button. The selection is
 * kept as a view and a MenuItemVO, saved across recreation, and reapplied whenever the list is
 * rebuilt on create and on resume.
 */
package com.welravel.skystore.presentation.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.UserAccountType;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.view.widget.SkyTextView;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.List;

public class SettingsFragment extends BaseFragment {

    public static final int MENU_DEPTH = 1;

    /**
     * Number of version-label taps, counted from the first tap of a burst, at which
     * fireOpenDevInfo starts firing.
     */
    public static final int INFO_SCREEN_CLICK_TIMES_FOLLOWTHROUGH = 5;

    private static final String SAVED_STATE_MENU_ITEM_SELECTED = "savedStateMenuItemSelected";

    private static final long CLICK_TIME_INTERVAL = 1000;

    public static final String PARAM_MENU = "menu";
    public static final String PARAM_VERSION = "version";

    private int versionClickCounter = 0;
    private long versionClickLastClick = 0;

    private View selectedView = null;
    private MenuItemVO selectedMenu = null;
    private long lastTimeClicked = 0;
    private SkyAccountManager skyAccountManager;
    private SkyPreferences skyPreferences;

    public SettingsFragment(SkyAccountManager skyAccountManager, SkyPreferences skyPreferences){
        this.skyAccountManager = skyAccountManager;
        this.skyPreferences = skyPreferences;
    }

    /**
     * The menu and version travel in the arguments Bundle rather than in fields, so they are
     * available again when the fragment is recreated through its no-argument constructor.
     */
    public static SettingsFragment newInstance(MenuItemVO menu, String version){
        SettingsFragment fragment = new SettingsFragment();

        final Bundle args = new Bundle();
        args.putParcelable(PARAM_MENU, menu);
        args.putString(PARAM_VERSION, version);

        fragment.setArguments(args);

        return fragment;
    }

    public SettingsFragment(){
        this(AccountManagerModule.skyAccountManager(), SkyPreferencesModule.skyPreferences());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, so items gated on sign-in state and the account-link
        // title reflect the current account.
        renderMenu();
    }

    private void renderMenu() {
        Activity parentActivity = getActivity();

        View availableView = parentActivity.findViewById(getPlaceholderId());
        if (availableView != null) {
            LayoutInflater inflater = parentActivity.getLayoutInflater();
            showMenu(inflater, availableView, MENU_DEPTH, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.screen_settings, container, false);

        String version = getArguments().getString(SettingsFragment.PARAM_VERSION);
        SkyTextView txtVersion = view.findViewById(R.id.txt_version);
        txtVersion.setText(version);
        txtVersion.setOnClickListener(v -> {
            // versionClickLastClick moves only on a reset, so the three-second window counts from
            // the first tap. Taps at 0, 0.5, 1, 1.5 and 2 s give counts 1 to 5 and fire on the
            // fifth, while a tap after 3 s starts over at 1.
            if (System.currentTimeMillis() - versionClickLastClick < 3000L) {
                if (++versionClickCounter >= INFO_SCREEN_CLICK_TIMES_FOLLOWTHROUGH) {
                    getScreen().getDispatcher().fireOpenDevInfo();
                }
            } else
                resetVersionClickCounter();
        });

        // Restores only the MenuItemVO; the matching row view is found again by addSubViewDefault
        // while the rows are built.
        if (savedInstanceState != null) {
            selectedMenu = savedInstanceState.getParcelable(SAVED_STATE_MENU_ITEM_SELECTED);
        }
        showMenu(inflater, view, MENU_DEPTH, 0);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_STATE_MENU_ITEM_SELECTED, selectedMenu);
    }

    /**
     * Clears the highlight on the previously selected row and records the tapped one, whose tag is
     * the MenuItemVO set when the row was built.
     */
    private void onMenuItemClick(View view) {
        if (selectedView != null)
            selectedView.setSelected(false);
        selectedView = view;

        selectedMenu = (MenuItemVO) view.getTag();
        getScreen().getDispatcher().fireOnItemSelected(view, selectedMenu);
    }

    private void resetVersionClickCounter() {
        versionClickLastClick = System.currentTimeMillis();
        versionClickCounter = 1;
    }

    private int getPlaceholderId() {
        return R.id.settings_placeholder;
    }

    private void showMenu(LayoutInflater inflater, View view, int levelsToShow, int level) {
        MenuItemVO menu = getArguments().getParcelable(PARAM_MENU);

        LinearLayout placeholder = view.findViewById(getPlaceholderId());
        // Clearing first keeps repeated renders, from onCreateView and then onResume, from
        // stacking duplicate rows.
        placeholder.removeAllViews();

        populatePlaceHolder(inflater, placeholder, menu.getItems(), levelsToShow, level);
    }

    private void populatePlaceHolder(LayoutInflater inflater, ViewGroup viewGroup, List<MenuItemVO> items, int levelsToShow, int level) {
        for (MenuItemVO subMenu : items) {
            // An item is shown only at level 0 or 1, only when signed in if it needs login, and
            // only when signed out if it needs logout. Its children are visited only when it is
            // shown, and at level 2 every child fails the depth test.
            if (level <= levelsToShow && (!subMenu.needsLoggedIn() || skyAccountManager.isSignedIn()) && (!subMenu.needsLoggedOut() || !skyAccountManager.isSignedIn())) {
                if (ContentType.SettingsAccountUser.equals(subMenu.getContentType())) {

                    addSubViewWithSignOutButton(inflater, viewGroup, subMenu);

                } else {
                    String menuItemTitle = subMenu.getTitle() != null ? subMenu.getTitle() : subMenu.getLabel();
                    if (ContentType.SettingsAccountLink.equals(subMenu.getContentType())) {
                        // Any stored account type other than GUEST counts as linked and gives the
                        // mySkyAccount title; otherwise the linkMyAccount title replaces the
                        // item's own.
                        boolean hasLinkedAccount = UserAccountType.toUserAccountType(skyPreferences.getString("account_type", null)) != UserAccountType.GUEST;
                        menuItemTitle = getString(hasLinkedAccount ? R.string.mySkyAccount : R.string.linkMyAccount);
                    }

                    addSubViewDefault(inflater, viewGroup, subMenu, level == 0, menuItemTitle);
                }

                populatePlaceHolder(inflater, viewGroup, subMenu.getItems(), levelsToShow, level + 1);
            }
        }
    }

    private void addSubViewDefault(LayoutInflater inflater, ViewGroup viewGroup, MenuItemVO subMenu, boolean isTitle, String menuItemTitle) {
        int layoutId = isTitle ? R.layout.settings_item_group : R.layout.settings_item;
        SkyTextView txtMenuItem = (SkyTextView) inflater.inflate(layoutId, viewGroup, false);

        txtMenuItem.setText(menuItemTitle);
        txtMenuItem.setTag(subMenu);

        txtMenuItem.setOnClickListener(this::onMenuItemClick);

        // With a row already selected, a new row is reselected when its title equals that row's
        // text or its MenuItemVO label. Only when no view is held yet, as after recreation, does
        // it match by equality against the restored selectedMenu.
        if (selectedView != null && (((TextView) selectedView).getText().toString().equals(menuItemTitle) || ((MenuItemVO) selectedView.getTag()).getLabel().equals(menuItemTitle))) {
            txtMenuItem.setSelected(true);
            selectedView = txtMenuItem;
        } else if (selectedView == null && subMenu.equals(selectedMenu)) {
            txtMenuItem.setSelected(true);
            selectedView = txtMenuItem;
        }

        viewGroup.addView(txtMenuItem);
    }

    private void addSubViewWithSignOutButton(LayoutInflater inflater, ViewGroup viewGroup, MenuItemVO subMenu) {
        LinearLayout viewGroupSignedIn = (LinearLayout) inflater.inflate(R.layout.settings_item_signed_in, viewGroup, false);
        SkyTextView lblUsername = viewGroupSignedIn.findViewById(R.id.btn_user_name);
        lblUsername.setText(skyPreferences.getString("username", ""));
        lblUsername.setTag(subMenu);
        lblUsername.setOnClickListener(v -> {
            // using Elapsed because it is guaranteed that it doesn't go back in time
            if (SystemClock.elapsedRealtime() - lastTimeClicked < CLICK_TIME_INTERVAL) {
                return;
            }
            lastTimeClicked = SystemClock.elapsedRealtime();
            onMenuItemClick(v);
        });

        SkyTextView lblSignOut = viewGroupSignedIn.findViewById(R.id.btn_sign_out);
        lblSignOut.setTag(subMenu);
        lblSignOut.setOnClickListener(v -> getScreen().getDispatcher().fireSignOut());

        viewGroup.addView(viewGroupSignedIn);
    }

    private SettingsScreen getScreen() {
        // Requires the host activity to be a SettingsPageController whose current screen is a
        // SettingsScreen; otherwise the casts throw.
        return (SettingsScreen) ((SettingsPageController) getActivity()).getPage().getCurrentScreen();
    }

}
