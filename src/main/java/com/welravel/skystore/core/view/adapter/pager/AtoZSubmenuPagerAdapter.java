/*
 * Shows each menu item's label as one page of a ViewPager, with one inflated letter view per item.
 * Tapping a page sends its position to the shared SubMenuIndicator, so the pager and the indicator
 * must use the same item indexes. The list is held by reference, and a null list gives zero pages.
 */
package com.welravel.skystore.core.view.adapter.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.view.indicator.submenu.SubMenuIndicator;

import java.util.List;

public class AtoZSubmenuPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<MenuItemVO> subMenuItems;
    private final SubMenuIndicator subMenuIndicator;

    public AtoZSubmenuPagerAdapter(Context context, List<MenuItemVO> subMenuItems, SubMenuIndicator subMenuIndicator) {
        this.context = context;
        this.subMenuItems = subMenuItems;
        this.subMenuIndicator = subMenuIndicator;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object returned by instantiateItem is the view itself, so it can be removed
        // from the container directly.
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        MenuItemVO item = subMenuItems.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_submenu_a_to_z, container, false);
        ((TextView) view.findViewById(R.id.txt_a_to_z_letter)).setText(item.getLabel());
        container.addView(view);
        // The lambda captures the position when the page is created, so that page always selects
        // the same index.
        view.setOnClickListener(v -> subMenuIndicator.selectItem(position));
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check is enough because instantiateItem returns the page view itself as
        // the key object.
        return view == object;
    }

    @Override
    public int getCount() {
        return subMenuItems == null ? 0 : subMenuItems.size();
    }
}
