/*
 * Submenu choices: a sort option with its text and field, a filter option with a float rating, or
 * a plain submenu item.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.core.model.vo.client.MenuItemVO;

public interface OnSubMenuItemSelectedListener {

    void onSortedSelected(MenuItemVO selectedOption, String sortText, String field);
    void onFilterSelected(MenuItemVO selectedOption, float rating);
    void onSubmenuSelected(final MenuItemVO selectedMenu);
}
