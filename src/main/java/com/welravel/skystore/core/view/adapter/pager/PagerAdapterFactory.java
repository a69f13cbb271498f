/*
 * Contract for turning a menu item and its path of selected submenus into a pager adapter whose
 * pages use the given fragment manager.
 */
package com.welravel.skystore.core.view.adapter.pager;

import android.app.FragmentManager;
import android.content.res.Resources;

import androidx.viewpager.widget.PagerAdapter;

import com.welravel.skystore.core.model.vo.client.MenuItemVO;

import java.util.ArrayList;

public interface PagerAdapterFactory {
    PagerAdapter createAdapterFor(FragmentManager fragmentManager, MenuItemVO view, ArrayList<MenuItemVO> subMenuPath, Resources resources);
}
