/*
 * Chooses an indicator by testing the menu item in a fixed order: A-to-Z content, library-related
 * content, discovery-and-browse, then children at depth 1, then children at any other depth. The
 * first match wins, and an item matching none gets NO_OP.
 */
package com.welravel.skystore.core.view.indicator.submenu;

import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.view.indicator.SubmenuIndicatorModule;

public class SubMenuViewIndicatorFactory implements SubMenuIndicatorFactory {

    @Override
    public SubMenuIndicator createIndicator(final MenuItemVO menuItem) {
        final int depth = menuItem.getDepth();
        final boolean hasItems = menuItem.getItems() != null && menuItem.getItems().size() > 0;
        SubMenuIndicator indicator = SubMenuIndicator.NO_OP;
        // Order matters: an A-to-Z item with children still gets the A-to-Z indicator. For
        // example, a plain item at depth 2 with three children reaches the group indicator.
        if (ContentType.AToZ.equals(menuItem.getContentType())) {
            indicator = SubmenuIndicatorModule.aToZSubmenuIndicator();
        } else if (ContentType.isMyLibraryRelated(menuItem.getContentType())) {
            indicator = SubmenuIndicatorModule.myLibrarySubmenuIndicator();
        } else if (menuItem.isDiscoveryAndBrowse()) {
            indicator = SubmenuIndicatorModule.filteringSubmenuIndicator();
        } else if (hasItems && depth == 1) {
            indicator = SubmenuIndicatorModule.dropDownSubmenuIndicator();
        } else if (hasItems) {
            indicator = SubmenuIndicatorModule.groupMenuSubmenuIndicator();
        }
        return indicator;
    }
}
