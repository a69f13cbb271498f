/*
 * Builds a tab strip tied to a ViewPager for a menu item's children, replacing whatever the menu
 * container held with an inflated submenu view. addSubMenu wires the SkyTabLayout to the pager,
 * schedules preselection of the tab that matches the second entry of the selected path, and sets
 * the separators for the current tab. Tab clicks, the deferred preselection and the initial setup
 * all pass the chosen child to handleSeparatorGUI. The pager is kept for selectItem until
 * clearSubMenu drops it.
 */
package com.welravel.skystore.core.view.indicator.submenu;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnSubMenuItemSelectedListener;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.view.widget.SkyTabLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class GroupSubMenuIndicator implements SubMenuIndicator {

    private SkyTabLayout tabLayout;
    private ViewPager pager;
    public View rootView;
    public ContentType type;

    @Override
    public void addSubMenu(ViewGroup menuContainer, ViewGroup subMenuContainer, final ViewPager pager, final MenuItemVO item, final List<MenuItemVO> selectedItems,
                           ContentType type) {
        this.pager = pager;

        rootView = LayoutInflater.from(menuContainer.getContext()).inflate(R.layout.view_submenu, menuContainer, false);
        this.type = type;
        menuContainer.removeAllViews();
        menuContainer.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final List<MenuItemVO> subItems = item.getItems();
        tabLayout = ((SkyTabLayout) rootView.findViewById(R.id.submenu_tab_layout));
        tabLayout.setupWithViewPager(pager);
        // Calling super keeps the pager page in step with the clicked tab. The child is then
        // looked up by tab position, so tabs and subItems must share the same order.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(final TabLayout.Tab view) {
                super.onTabSelected(view);
                MenuItemVO subItem = subItems.get(view.getPosition());
                handleSeparatorGUI(subItem);
            }
        });
        // Entry 1 of the selected path is this level's choice. With fewer than two entries, or a
        // null list, nothing is preselected. A child that is not found gives subItems.size(),
        // which setSelectedItem rejects as out of range.
        int selectedIndex = selectedItems != null && selectedItems.size() > 1 ? getMenuIndex(subItems, selectedItems.get(1)) : -1;
        setSelectedItem(subItems, selectedIndex);
        // This reads the tab already selected, before the posted preselection runs, so the
        // separators first follow that tab and are corrected once the post runs.
        MenuItemVO subItem = subItems.get(tabLayout.getSelectedTabPosition());
        handleSeparatorGUI(subItem);
    }

    /**
     * An index below zero or at least the list size skips selection. Otherwise the selection is
     * posted to a Handler on the calling thread's looper, so it runs after addSubMenu returns.
     * getTabAt may still return null, and the code checks for that.
     */
    private void setSelectedItem(final List<MenuItemVO> menuItems, final int selectedIndex) {
        MenuItemVO selectedMenu = selectedIndex >= 0 && selectedIndex < menuItems.size() ? menuItems.get(selectedIndex) : null;
        if (selectedMenu != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    TabLayout.Tab tab = tabLayout.getTabAt(selectedIndex);
                    if (tab != null) {
                        tab.select();
                        MenuItemVO tabItem = menuItems.get(tab.getPosition());
                        handleSeparatorGUI(tabItem);
                    }
                }
            });
        }
    }

    /**
     * A linear equals() search that returns the first match. With no match it returns
     * items.size(): for example, three items and no match give 3.
     */
    private int getMenuIndex(List<MenuItemVO> items, MenuItemVO item) {
        int res = 0;
        for (MenuItemVO i : items) {
            if (i.equals(item)) {
                return res;
            }
            res++;
        }
        return res;
    }

    @Override
    public void selectItem(int position) {
        // Does nothing before addSubMenu or after clearSubMenu. The pager jumps without smooth
        // scrolling.
        if (pager != null) {
            pager.setCurrentItem(position, false);
        }
    }

    @Override
    public void clearSubMenu() {
        pager = null;
    }

    private void handleSeparatorGUI(MenuItemVO subItem) {

        // A child with its own children, or a discovery-and-browse child, shows the white
        // separator. Every other child shows the shadow separator, and exactly one of the two is
        // visible.
        if (subItem.getItems() != null && subItem.getItems().size() > 0 || subItem.isDiscoveryAndBrowse()) {
            rootView.findViewById(R.id.separator_submenu_shadow).setVisibility(View.GONE);
            rootView.findViewById(R.id.separator_submenu_white).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.separator_submenu_shadow).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.separator_submenu_white).setVisibility(View.GONE);
        }
    }

    @Override
    public void notifySubmenuDataChanged() {
        //no-op
    }

    @Override
    public void setActionListener(OnSubMenuItemSelectedListener actionListener) {
        //no-op
    }

    @Override
    public boolean shouldDelegateLoadContent() {
        return false;
    }
}
