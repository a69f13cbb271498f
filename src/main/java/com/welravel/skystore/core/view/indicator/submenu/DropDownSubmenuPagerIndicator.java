/*
 * Shows a submenu as a spinner of child titles added to the holder, preselects the child that the
 * parent hierarchy points to, and reports each chosen item to the listener. A spinner position
 * equals the index into submenuItems, since the titles are built from that list in order. The
 * title last reported is kept so the drop-down adapter can colour that row white and the others
 * light blue. clearSubMenu only drops the items, after which selections are ignored.
 */
package com.welravel.skystore.core.view.indicator.submenu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnSubMenuItemSelectedListener;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.view.adapter.SkySpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DropDownSubmenuPagerIndicator implements SubMenuIndicator, AdapterView.OnItemSelectedListener {

    private final Context context;
    private final Resources resources;
    private List<MenuItemVO> submenuItems;
    private Spinner spinner;
    private OnSubMenuItemSelectedListener listener;
    /**
     * Set on each reported selection. Rows are matched by title text, so items with equal titles
     * are all coloured as selected.
     */
    private String itemSelectedTitle;

    public DropDownSubmenuPagerIndicator(Context context, Resources resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public void addSubMenu(ViewGroup rootTabHolder,
                           ViewGroup irrelevantSubmenuContainer, //not needed
                           ViewPager irrelevantViewPager, //not needed
                           MenuItemVO defaultMenu,
                           List<MenuItemVO> parentHierarchy,
                           ContentType contentType) {
        submenuItems = defaultMenu.getItems();
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_submenu_dropdown, rootTabHolder, false);
        // Unlike the tab version, the holder is not cleared first, so the view is appended to
        // whatever it already holds.
        rootTabHolder.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SubMenuSkySpinner adapter = new SubMenuSkySpinner(context, getArrayTitles(), R.layout.spinner_item_view, R.layout.spinner_item_drop_down);
        spinner = (Spinner) rootView.findViewById(R.id.dropdown_spinner);
        spinner.setAdapter(adapter);
        // A negative index means no selected item. Only an index above 0 is applied: 0 is the
        // spinner's default position and -1 means not found or no items, so both leave the first
        // item showing.
        int childIndex = MenuItemVO.getChildIndexOf(parentHierarchy, defaultMenu);
        MenuItemVO selectedMenuItem = childIndex < 0 ? null : parentHierarchy.get(childIndex);
        int selectedIndex = defaultMenu.getItems() != null ? defaultMenu.getItems().indexOf(selectedMenuItem) : -1;
        if (selectedIndex > 0) {
            spinner.setSelection(selectedIndex);
        }
        // The drop-down opens below the submenu bar; the offset setter exists only from Lollipop
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            spinner.setDropDownVerticalOffset((int) resources.getDimension(R.dimen.sub_menu_height));
        }
        spinner.setOnItemSelectedListener(this);
    }

    private ArrayList<String> getArrayTitles() {
        ArrayList<String> titles = new ArrayList<>();
        // Requires submenuItems to be set, so it is called only after addSubMenu assigns them.
        for (MenuItemVO item : submenuItems)
            titles.add(item.getTitle());
        return titles;
    }

    @Override
    public void clearSubMenu() {
        submenuItems = null;
    }

    @Override
    public void setActionListener(OnSubMenuItemSelectedListener listener) {
      this.listener = listener;
    }

    @Override
    public void selectItem(int number) {
        // Needs addSubMenu to have created the spinner.
        spinner.setSelection(number);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // After clearSubMenu the spinner may still fire, and those callbacks are dropped.
        if (submenuItems == null) {
            return;
        }
        // listener must be set through setActionListener before the first selection arrives.
        listener.onSubmenuSelected(submenuItems.get(position));
        itemSelectedTitle = submenuItems.get(position).getTitle();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // no operation needed
    }

    @Override
    public void notifySubmenuDataChanged() {
        // no operation needed
    }

    @Override
    public boolean shouldDelegateLoadContent() {
        return false;
    }

    private class SubMenuSkySpinner extends SkySpinnerAdapter {

        SubMenuSkySpinner(Context context, List<String> data, int layoutId, int dropDownId) {
            super(context, data, layoutId, dropDownId);
        }

        @Override
        public void applyCustomOperationsDropdownView(TextView view, int position) {
            // data holds the titles passed to the constructor, so position indexes the same title
            // list.
            if (this.data.get(position).equals(itemSelectedTitle))
                view.setTextColor(ContextCompat.getColor(DropDownSubmenuPagerIndicator.this.context, R.color.white));
            else
                view.setTextColor(ContextCompat.getColor(DropDownSubmenuPagerIndicator.this.context, R.color.light_blue_1));
        }
    }
}
