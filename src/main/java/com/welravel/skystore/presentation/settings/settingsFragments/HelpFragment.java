/*
 * Builds a help menu from a parcelled MenuItemVO: its direct categories and their subcategories
 * are flattened into one list row order and shown in a ListView. After the list is shown,
 * populateItems may check one row and ask the hosting SettingsListener to open an FAQFragment for
 * it. That choice comes from a passed index, from there being only one row, or from a matching nav
 * id. Later taps on leaf rows open their FAQ the same way. The listView field is set in initialize
 * and is used by every other view method, so initialize must run first.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.controller.fragment.FAQFragment;
import com.welravel.skystore.core.controller.listener.DeselectItemsListener;
import com.welravel.skystore.core.controller.listener.SettingsListener;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.view.adapter.HelpCategoriesAdapter;
import com.welravel.skystore.presentation.settings.SettingsAnalyticsModule;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends BaseFragment implements DeselectItemsListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private SettingsListener settingsListener;

    /**
     * Any negative value means no entry is pre-selected, because populateItems only tests for an
     * index of zero or more.
     */
    private static final int UNSPECIFIED_INDEX = -1;

    private static final String PARAM_MENU_ITEM = "menuItem";
    private static final String PARAM_HIGHLIGHTED_INDEX = "highlightedIndex";
    private static final String PARAM_SELECTED_NAV_ID = "selectedNavId";

    /**
     * With no index and a null nav id, the only auto-opening that can happen is the single-row
     * case in populateItems.
     */
    public static Fragment newInstance(MenuItemVO menuItem) {
        return newInstance(menuItem, UNSPECIFIED_INDEX, null);
    }

    /**
     * index counts menuItem's direct items, not rows of the flattened list; selectedNavId may be
     * null.
     */
    public static Fragment newInstance(MenuItemVO menuItem, int index, String selectedNavId) {
        Fragment fragment = new HelpFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_MENU_ITEM, menuItem);
        bundle.putInt(PARAM_HIGHLIGHTED_INDEX, index);
        bundle.putString(PARAM_SELECTED_NAV_ID, selectedNavId);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement SettingsListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        settingsListener = (SettingsListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // initialize must come before populateItems, since showCategories and selectItem use the
        // listView it assigns.
        initialize(view, this);
        populateItems();
        SettingsAnalyticsModule.settingsAnalytics().initializeSettingsSectionZeroAnalytics("faq");
        return view;
    }

    private void populateItems() {
        MenuItemVO menuItem = getArguments().getParcelable(PARAM_MENU_ITEM);
        int highlightedIndex = getArguments().getInt(PARAM_HIGHLIGHTED_INDEX, UNSPECIFIED_INDEX);
        String selectedNavId = getArguments().getString(PARAM_SELECTED_NAV_ID);

        List<MenuItemVO> categoryList = this.generateCategoriesListWithSubCategories(menuItem);

        showCategories(categoryList);

        // A passed index takes precedence over the single-row rule, and that rule over the nav-id
        // search.
        if (highlightedIndex >= 0) {
            selectSubItem(menuItem, highlightedIndex);
        } else {
            // A flattened list of size one means one category with no subcategories, so index 0 in
            // menuItem's items is that same row.
            if (categoryList.size() == 1) {
                selectSubItem(menuItem, 0);
            } else if (selectedNavId != null) {
                for (MenuItemVO categoryItem : categoryList) {
                    // Every listed item needs a content type here, as getNavId is called on it
                    // without a null check; the first matching row wins and the loop stops.
                    String menuItemNavId = categoryItem.getContentType().getNavId();
                    if (menuItemNavId != null && menuItemNavId.equals(selectedNavId)) {
                        int passedSelectedIndex = categoryList.indexOf(categoryItem);
                        selectItem(passedSelectedIndex);
                        settingsListener.openThirdLevel(FAQFragment.newInstance(categoryItem), categoryItem.getLabel());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Only one level is flattened: grandchildren are not added. Example: categories A(a1, a2) and
     * B() give rows A, a1, a2, B. menuItem.getItems() must not be null.
     */
    protected List<MenuItemVO> generateCategoriesListWithSubCategories(MenuItemVO menuItem) {
        List<MenuItemVO> categories = new ArrayList<>();
        for (MenuItemVO currentCategory : menuItem.getItems()) {
            categories.add(currentCategory);
            if (currentCategory.getItems() != null && currentCategory.getItems().size() > 0) {
                categories.addAll(currentCategory.getItems());
            }
        }
        return categories;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItemVO selectedMenuItem = (MenuItemVO) parent.getAdapter().getItem(position);
        // Only leaf entries open an FAQ; a category with children does nothing on click. A null
        // getItems() counts as a leaf.
        if (selectedMenuItem.getItems() == null || selectedMenuItem.getItems().size() == 0) {
            settingsListener.openThirdLevel(FAQFragment.newInstance(selectedMenuItem), selectedMenuItem.getLabel());
            SettingsAnalyticsModule.settingsAnalytics().onItemClickedHelpAnalytics(selectedMenuItem.getLabel());
        }
    }

    private void selectSubItem(MenuItemVO menuItem, int index) {
        // The index is read from menuItem's direct items, as the caller computes it; the row
        // highlighted is that item's position in the flattened list shown, after the rows of the
        // categories before it and their subcategories.
        int row = index;
        // Example: items A (2 children), B (none), C with index 2 give row 2 + 2 + 0 = 4, matching
        // rows A, a1, a2, B, C.
        for (MenuItemVO category : menuItem.getItems().subList(0, index)) {
            row += category.getItems() == null ? 0 : category.getItems().size();
        }
        selectItem(row);
        MenuItemVO currentMenuItem = menuItem.getItems().get(index);
        settingsListener.openThirdLevel(FAQFragment.newInstance(currentMenuItem), currentMenuItem.getLabel());
    }

    public void initialize(View view, AdapterView.OnItemClickListener onMenuOptionSelectedListener) {
        listView = view.findViewById(R.id.list_help);
        listView.setOnItemClickListener(onMenuOptionSelectedListener);
    }

    public void showCategories(List<MenuItemVO> menuItems) {
        listView.setDivider(null);
        listView.setAdapter(new HelpCategoriesAdapter(listView.getContext(), menuItems));
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void deselectItems() {
        // requestLayout makes the list redraw so the cleared check state shows.
        listView.clearChoices();
        listView.requestLayout();
    }

    public void selectItem(int index) {
        listView.setItemChecked(index, true);
        listView.requestLayout();
    }
}
