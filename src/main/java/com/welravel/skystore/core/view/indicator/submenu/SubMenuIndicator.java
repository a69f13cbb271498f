/*
 * Contract for objects that build and run a submenu above a ViewPager. addSubMenu installs it,
 * selectItem moves between pages, and clearSubMenu releases the pager. NO_OP is a shared instance
 * that ignores every call and reports that content loading is not delegated.
 */
package com.welravel.skystore.core.view.indicator.submenu;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.welravel.skystore.core.controller.listener.OnSubMenuItemSelectedListener;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;

import java.util.List;

public interface SubMenuIndicator {
    /**
     * menuItems is the selected menu path. The implementations here read entry 1 as this level's
     * current choice.
     */
    void addSubMenu(ViewGroup menuContainer, ViewGroup subMenuContainer, ViewPager pager,
                    MenuItemVO currentItem, List<MenuItemVO> menuItems, ContentType type);

    void clearSubMenu();

    void selectItem(int position);

    void notifySubmenuDataChanged();

    void setActionListener(OnSubMenuItemSelectedListener actionListener);

    boolean shouldDelegateLoadContent();

    /**
     * The factory returns this when no indicator type matches a menu item.
     */
    SubMenuIndicator NO_OP = new SubMenuIndicator() {

        @Override
        public void addSubMenu(ViewGroup menuContainer, ViewGroup subMenuContainer, ViewPager pager, MenuItemVO currentItem, List<MenuItemVO> menuItems, ContentType type) {
            //Not implemented
        }

        @Override
        public void clearSubMenu() {
            //Not implemented
        }

        @Override
        public void selectItem(int position) {

        }

        @Override
        public void notifySubmenuDataChanged() {

        }

        @Override
        public void setActionListener(OnSubMenuItemSelectedListener actionListener) {
        }


        @Override
        public boolean shouldDelegateLoadContent() {
            return false;
        }
    };
}
