/*
 * Shows a submenu as a row of tabs, one per child of the default menu, inside the given holder,
 * replacing whatever the holder contained. The tabs are built later on the UI thread through post,
 * after which the tab listener is attached and a starting tab is selected. Selecting or
 * reselecting a tab resets paging on the listener and reports the matching submenu item. After
 * clearSubMenu, tab events are ignored.
 */
package com.welravel.skystore.core.view.indicator.submenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnSubMenuItemSelectedListener;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.presentation.fragment.BaseGridFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class AtoZSubmenuPagerIndicator implements SubMenuIndicator, TabLayout.OnTabSelectedListener {
    /**
     * An index in this list matches a tab position; the field is null after clearSubMenu.
     */
    private List<MenuItemVO> submenuItems;
    private OnSubMenuItemSelectedListener listener;
    private TabLayout tabLayout;
    private ViewGroup placeholderView;

    @Override
    public void addSubMenu(final ViewGroup rootTabHolder,
                           ViewGroup irrelevantSubmenuContainer, //not needed
                           ViewPager irrelevantViewPager, //not needed
                           MenuItemVO defaultMenu,
                           List<MenuItemVO> parentHierarchy, ContentType contentType) {
        placeholderView = rootTabHolder;
        submenuItems = defaultMenu.getItems();

        View rootView = LayoutInflater.from(rootTabHolder.getContext()).inflate(R.layout.view_submenu_a_to_z_p3, rootTabHolder, false);
        placeholderView.removeAllViews();
        placeholderView.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // With a deeper hierarchy, the second entry's position among the items is chosen,
        // otherwise tab 1. A missing entry gives -1, which selectItem ignores.
        final int defaultItem = parentHierarchy.size() > 1 ? submenuItems.indexOf(parentHierarchy.get(1)) : 1;
        // The runnable uses this local copy, so the tabs are still built if clearSubMenu nulls the
        // field first.
        final List<MenuItemVO> subMenuItems = submenuItems;
        tabLayout = (TabLayout) rootView.findViewById(R.id.submenu_a_to_z_tab_layout);
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                for (MenuItemVO item : subMenuItems)
                    tabLayout.addTab(tabLayout.newTab().setText(item.getLabel()));
                ViewUtils.setSkyFontOnTabLayout(tabLayout);
                // The listener is attached after the tabs, so the automatic selection of the first
                // added tab is not reported. selectItem then reports the chosen tab, as a reselect
                // when it is tab 0.
                tabLayout.setOnTabSelectedListener(AtoZSubmenuPagerIndicator.this);
                selectItem(defaultItem);
            }
        });
    }

    @Override
    public void selectItem(int number) {
        // Ignores negative indexes, calls made before the tabs exist and indexes past the last
        // tab.
        if (number >= 0 && tabLayout != null && tabLayout.getTabCount() > number) {
            tabLayout.getTabAt(number).select();
        }
    }

    @Override
    public void notifySubmenuDataChanged() {
        // no operation
    }

    @Override
    public void clearSubMenu() {
        if (placeholderView != null)
            placeholderView.removeAllViews();
        submenuItems = null;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (submenuItems != null) {
            ((BaseGridFragment) listener).resetPagingController();
            listener.onSubmenuSelected(submenuItems.get(tab.getPosition()));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (submenuItems != null) {
            ((BaseGridFragment) listener).resetPagingController();
            listener.onSubmenuSelected(submenuItems.get(tab.getPosition()));
        }
    }

    @Override
    public void setActionListener(OnSubMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldDelegateLoadContent() {
        return true;
    }
}
