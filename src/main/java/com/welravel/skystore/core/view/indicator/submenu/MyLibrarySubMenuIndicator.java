/*
 * Drives the my-library tab strip. On addSubMenu it binds a SkyTabLayout to the pager, registers
 * itself as a page-change listener, and moves the pager to the tab picked from the selected path
 * or a connectivity-based default. tabsIndexes maps a tab's enum ordinal to its pager position,
 * and tabs maps pager positions back to enum values. Both come from MyLibraryUtils in the
 * constructor. onPageSelected switches the separators for the downloads tab and hands visibility
 * from the previous page fragment to the new one when they implement SkyPageChangeListener.
 * clearSubMenu unregisters the listener and drops the pager.
 */
package com.welravel.skystore.core.view.indicator.submenu;

import android.app.Fragment;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnSubMenuItemSelectedListener;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.MyLibraryTab;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.MyLibraryUtils;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.adapter.pager.RegisteredFragmentAdapter;
import com.welravel.skystore.core.view.widget.SkyTabLayout;

import java.util.List;
import java.util.Map;

public class MyLibrarySubMenuIndicator implements SubMenuIndicator, ViewPager.OnPageChangeListener {

    private final Map<Integer, Integer> tabsIndexes;
    private final MyLibraryTab[] tabs;
    private final DownloadsRepository downloadsRepository;
    private final ConnectivityChecker connectivityChecker;
    private ViewPager pager;
    private View rootView;
    private Fragment currentFragment;

    /**
     * The analytics section is set as soon as the indicator is built, before any view exists. The
     * two tab mappings are read once here.
     */
    public MyLibrarySubMenuIndicator(final AnalyticsContext analyticsContext,
                                     final MyLibraryUtils myLibraryUtils,
                                     final DownloadsRepository downloadsRepository,
                                     final ConnectivityChecker connectivityChecker) {
        this.downloadsRepository = downloadsRepository;
        this.connectivityChecker = connectivityChecker;
        analyticsContext.put(AnalyticDataKey.SECTION_0, "mylibrary");
        tabsIndexes = myLibraryUtils.getMyLibraryTabsIndexes();
        tabs = myLibraryUtils.getMyLibraryTabArray();
    }

    /**
     * Null items, or an index outside the list, falls back to computeDefaultTab. Otherwise the tab
     * comes from the selected item's content type.
     */
    private MyLibraryTab computeSelectedTab(final Resources resources, final List<MenuItemVO> items, final int selectedIndex) {
        final MenuItemVO selectedItem = items != null && selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
        return selectedItem == null ? computeDefaultTab() : MyLibraryTab.fromContentType(selectedItem.getContentType());
    }

    // Offline users with completed downloads start on the downloads tab
    private MyLibraryTab computeDefaultTab() {
        return !connectivityChecker.isConnected() && downloadsRepository.hasCompletedDownloads() ? MyLibraryTab.DOWNLOADS : MyLibraryTab.MOVIES;
    }

    @Override
    public void addSubMenu(final ViewGroup menuContainer,
                           final ViewGroup subMenuContainer,
                           final ViewPager pager,
                           final MenuItemVO item,
                           final List<MenuItemVO> selectedItems,
                           final ContentType type) {
        this.pager = pager;
        if (this.pager != null) {
            // Keeps up to two pages on each side of the current one attached, so fragments of
            // nearby tabs stay alive while the user switches tabs.
            this.pager.setOffscreenPageLimit(2);
            this.pager.addOnPageChangeListener(this);
        }
        final LayoutInflater inflater = LayoutInflater.from(menuContainer.getContext());
        rootView = inflater.inflate(R.layout.view_submenu, menuContainer, false);
        menuContainer.removeAllViews();
        menuContainer.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final SkyTabLayout tabLayout = ((SkyTabLayout) rootView.findViewById(R.id.submenu_tab_layout));
        if (this.pager != null) {
            tabLayout.setupWithViewPager(this.pager);
        }
        ViewUtils.setSkyFontOnTabLayout(tabLayout);
        final List<MenuItemVO> subItems = item.getItems();
        // Unlike the group indicator, selectedItems must not be null here. indexOf gives -1 when
        // the child is absent, which computeSelectedTab treats as no selection.
        final int selectedIndex = selectedItems.size() > 1 ? subItems.indexOf(selectedItems.get(1)) : -1;
        final MyLibraryTab selectedTab = computeSelectedTab(menuContainer.getResources(), subItems, selectedIndex);
        if (pager != null && selectedTab != null) {
            final int position = selectedTab.ordinal();
            // The tab's ordinal is translated to a pager position. A null map or a missing key
            // falls back to page 0. For example, if the selected tab's ordinal maps to 2, the
            // pager moves to page 2.
            final int indexInPager = tabsIndexes == null || !tabsIndexes.containsKey(position) ? 0 : tabsIndexes.get(position);
            // Setting the pager to the page it already shows does not fire onPageSelected. It is
            // called directly so the separators and fragment visibility are still updated.
            if (pager.getCurrentItem() == indexInPager) {
                onPageSelected(indexInPager);
            } else {
                pager.setCurrentItem(indexInPager);
            }
        }
    }

    @Override
    public void clearSubMenu() {
        // Removing the listener stops later page changes from reaching this indicator, whose pager
        // reference is gone.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
            this.pager = null;
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int offsetPx) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Position indexes straight into tabs, so it must lie within the array. An empty array
        // returns early.
        if (tabs.length == 0) {
            return;
        }
        final MyLibraryTab tab = tabs[position];
        final View shadowSeparator = rootView.findViewById(R.id.separator_submenu_shadow);
        final View whiteSeparator = rootView.findViewById(R.id.separator_submenu_white);
        // The downloads tab is recognised by comparing the enum's toString, ignoring case, with a
        // string resource.
        if (tab.toString().equalsIgnoreCase(MainAppModule.mainApp().getString(R.string.constant_downloads_label))) {
            shadowSeparator.setVisibility(View.GONE);
            whiteSeparator.setVisibility(View.VISIBLE);
            rootView.requestLayout();
        } else {
            shadowSeparator.setVisibility(View.VISIBLE);
            whiteSeparator.setVisibility(View.GONE);
            rootView.requestLayout();
        }
        // The outgoing fragment is told it is hidden before currentFragment is replaced, so the
        // two callbacks always come in hidden-then-visible order.
        if (currentFragment != null && currentFragment instanceof SkyPageChangeListener) {
            ((SkyPageChangeListener) currentFragment).onInvisibleInPager();
        }
        currentFragment = getFragmentForTab(tab);
        if (currentFragment != null && currentFragment instanceof SkyPageChangeListener) {
            ((SkyPageChangeListener) currentFragment).onVisibleInPager();
        }
    }

    private Fragment getFragmentForTab(final MyLibraryTab tab) {
        // Needs a non-null pager whose adapter is a RegisteredFragmentAdapter, and a tabsIndexes
        // entry for the tab. The result can be null, and the caller checks for that.
        return ((RegisteredFragmentAdapter) pager.getAdapter()).getRegisteredFragmentForPosition(tabsIndexes.get(tab.ordinal()));
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void selectItem(int position) {
        if (pager != null) {
            // Unlike the group indicator, this smooth-scrolls, and the change reaches
            // onPageSelected through the registered listener.
            pager.setCurrentItem(position);
        }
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
}
