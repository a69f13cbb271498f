package com.welravel.skystore.core.controller;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.view.widget.SkyActionBar;

import java.util.ArrayList;

/**
 * Controls the submenu and pager content of a browse screen. Call initialize first, because the
 * implementation reads its views elsewhere without null checks.
 */
public interface BrowseContentController {
    /**
     * Initialize {@code BrowseContentController}.
     *
     * @param fm the {@code FragmentManager} used to manage {@code Fragment}s.
     * @param skyActionBar the custom implementation of the ActionBar for this {@code Activity}.
     * @param activityLayoutView the {@code ViewGroup} containing the content of this {@code Activity}.
     */
    void initialize(FragmentManager fm, SkyActionBar skyActionBar, ViewGroup activityLayoutView);

    /**
     * Handles menu item selection.
     *
     * @param menuItemPath the path of selected menu item.
     */
    void handleMenuItemSelected(ArrayList<MenuItemVO> menuItemPath);

    /**
     * Returns the {@code Fragment} associated with the current submenu tab .
     *
     * @return a {@code Fragment}.
     */
    Fragment getCurrentFragment();

    /**
     * Highlight submenu item at the given position
     *
     * @param position position of the submenu item
     */
    void highlightSubMenuItem(int position);

    /**
     * Get position of selected submenu item
     *
     * @return position
     */
    int getCurrentSubMenuItem();



    /**
     * Notifies submenu of underlying data change
     *
     * @param source Fragment which calls refresh
     */
    public void refreshSubMenu(Fragment source);
}
