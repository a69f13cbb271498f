/*
 * Browse menu events: login text clicks, settings button clicks with the menu item and its linked
 * items, and the selection of menu items with a flag for including the device playlist.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.core.model.vo.client.MenuItemVO;

import java.util.ArrayList;
import java.util.List;

public interface OnBrowseMenuEventListener {
    /**
     * Default that ignores every event. onLoginTextClicked still returns false, because its
     * boolean result must be supplied.
     */
    OnBrowseMenuEventListener NO_OP = new OnBrowseMenuEventListener() {
        @Override public boolean onLoginTextClicked() { return false; }
        @Override public void onSettingsButtonClicked(MenuItemVO menuItem, List<MenuItemVO> linkedMenuItems) { /* no-op */ }
        @Override public void onMenuItemSelected(final ArrayList<MenuItemVO> menuItems, final boolean includeDevicePlaylist) { /* no-op */ }
    };
    boolean onLoginTextClicked();

    void onSettingsButtonClicked(final MenuItemVO menuItem, final List<MenuItemVO> linkedMenuItems);

    void onMenuItemSelected(final ArrayList<MenuItemVO> menuItems, final boolean includeDevicePlaylist);
}
