/*
 * Picks which submenu indicator implementation serves a given menu item.
 */
package com.welravel.skystore.core.view.indicator.submenu;

import com.welravel.skystore.core.model.vo.client.MenuItemVO;

public interface SubMenuIndicatorFactory {
    SubMenuIndicator createIndicator(final MenuItemVO menuItem);
}
