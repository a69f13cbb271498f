/*
 * Picks a pager adapter for a menu item. An item with a non-empty child list gets a
 * SubmenuPagerAdapter over those children. Any other item, including one whose child list is null,
 * gets a SingleItemPagerAdapter with one page. The resources argument is not read.
 */
package com.welravel.skystore.core.view.adapter.pager;

import android.app.FragmentManager;
import android.content.res.Resources;

import androidx.viewpager.widget.PagerAdapter;

import com.welravel.skystore.core.model.vo.client.MenuItemVO;

import java.util.ArrayList;
import java.util.List;

public class BrowsePagerAdapterFactory implements PagerAdapterFactory{
    @Override
    public PagerAdapter createAdapterFor(FragmentManager fragmentManager, MenuItemVO view, ArrayList<MenuItemVO> subMenuPath, Resources resources) {
        List<MenuItemVO> menuItems = view.getItems();
        if (menuItems != null && !menuItems.isEmpty()) {
            return new SubmenuPagerAdapter(fragmentManager, view , subMenuPath);
        } else if (menuItems != null && !menuItems.isEmpty()) {
            return new GroupMenuItemPagerAdapter(fragmentManager, view, subMenuPath);
        } else {
            return new SingleItemPagerAdapter(fragmentManager, view);
        }
    }


}
