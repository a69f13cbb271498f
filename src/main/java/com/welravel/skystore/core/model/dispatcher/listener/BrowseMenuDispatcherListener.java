/*
 * Listener for a menu load that delivers the menu, its sub-items and its templates together, or an
 * error.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.phenix.model.vo.Template;

import java.util.List;
import java.util.Map;

/**
 * Unlike most listeners here, it does not extend RequestDispatcherListener, and its error callback
 * receives no Request.
 */
@Deprecated
public interface BrowseMenuDispatcherListener {

    /**
     * Menu items are mapped to their lists of sub-items, and the templates arrive in the same call
     * as the menu.
     */
    void onMenuLoaded(MenuContentVO menuContent, Map<MenuItemVO, List<MenuItemVO>> menuSubItemContents, List<Template> menuTemplates);

    void onDispatchError(VolleyError error);

    /**
     * Empty implementation to use when no listener is attached.
     */
    BrowseMenuDispatcherListener NO_OP = new BrowseMenuDispatcherListener() {

        @Override
        public void onMenuLoaded(MenuContentVO menuContent, Map<MenuItemVO, List<MenuItemVO>> menuSubItemContents, List<Template> menuTemplates) {

        }

        @Override
        public void onDispatchError(VolleyError error) {

        }
    };
}
