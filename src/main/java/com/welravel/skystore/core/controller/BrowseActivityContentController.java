/*
 * Drives the browse screen's content area. initialize binds the views, and each menu selection
 * then does one of two things: it opens the wishlist page as a separate activity, or it rebuilds
 * the pager adapter and, when needed, a submenu indicator for the chosen item. Sort, filter and
 * submenu choices go to the fragment of the current pager page, which is looked up through the
 * registered-fragment adapter. Highlighting and refresh go through the indicator in
 * subMenuIndicator. initialize must run before the other calls, since they read the views it
 * stores.
 */
package com.welravel.skystore.core.controller;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnSubMenuItemSelectedListener;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.view.adapter.pager.PagerAdapterFactory;
import com.welravel.skystore.core.view.adapter.pager.RegisteredFragmentAdapter;
import com.welravel.skystore.core.view.indicator.submenu.SubMenuIndicator;
import com.welravel.skystore.core.view.indicator.submenu.SubMenuIndicatorFactory;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.SkyActionBar;

import java.util.ArrayList;

/**
 * Class responsible for handling content in browse activity, usually submenu and content pager.
 */
public class BrowseActivityContentController implements BrowseContentController, OnSubMenuItemSelectedListener {

    /**
     * Appended to the wishlist's favourite link, so the wishlist request always carries this fixed
     * top query.
     */
    private static final String PARAM_TOP_WISHLIST_QUERY = "?top=120";

    protected FragmentManager fm;
    protected SkyActionBar skyActionBar;
    protected ViewGroup overlayPlaceholder;
    protected ViewGroup subMenuPlaceholder;
    protected ViewPager pager;
    protected View progress;

    private final PagerAdapterFactory adapterFactory;
    private final SubMenuIndicatorFactory subMenuIndicatorFactory;
    /**
     * Starts as the no-op indicator, so clear, highlight and refresh calls made before any submenu
     * is built do nothing instead of failing.
     */
    private SubMenuIndicator subMenuIndicator = SubMenuIndicator.NO_OP;

    public BrowseActivityContentController(PagerAdapterFactory adapterFactory, SubMenuIndicatorFactory subMenuIndicatorFactory) {
        this.adapterFactory = adapterFactory;
        this.subMenuIndicatorFactory = subMenuIndicatorFactory;
    }

    @Override
    public void initialize(FragmentManager fm, SkyActionBar skyActionBar, ViewGroup contentView) {
        this.fm = fm;
        this.skyActionBar = skyActionBar;
        overlayPlaceholder = (ViewGroup) contentView.findViewById(R.id.overlay_placeholder);
        subMenuPlaceholder = (ViewGroup) contentView.findViewById(R.id.submenu_placeholder);
        pager = (ViewPager) contentView.findViewById(R.id.pager);
        progress = contentView.findViewById(R.id.prg_logo);
    }

    @Override
    public void handleMenuItemSelected(final ArrayList<MenuItemVO> menuItemPath) {

        // Only the first element of the path is used as the selected item.
        MenuItemVO currentItem = (menuItemPath != null && menuItemPath.size() > 0) ? menuItemPath.get(0) : null;
        // check if it's "My Wishlist" menu item
        if (ContentType.MyWishlist.equals(currentItem.getContentType())) {
            // The wishlist opens as its own activity, started from the current page's activity,
            // and its result returns under BROWSE_WISHLIST_CODE; the pager and submenu are left as
            // they were.
            final Intent intent = NavigationController.getWishListPageController(getCurrentFragment().getActivity(),
                    currentItem.getLinkByRel(MenuItemLinkVO.REL.FAVORITE) + PARAM_TOP_WISHLIST_QUERY,
                    currentItem.getHrefVars());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // start the wishlist page
            getCurrentFragment().getActivity().startActivityForResult(intent, RequestCodes.BROWSE_WISHLIST_CODE);
            return;
        }

        // load not-myWishList page
        // Important! Clean up pager first
        pager.clearOnPageChangeListeners();
        // remove any Overlays from view
        overlayPlaceholder.removeAllViews();
        // remove submenu from view
        subMenuPlaceholder.removeAllViews();
        // reset Submenu indicator's state
        subMenuIndicator.clearSubMenu();

        // True only when the path is null or empty and the item has no child items; any non-empty
        // path keeps the submenu shown.
        boolean hideSubMenu = (menuItemPath != null && !menuItemPath.isEmpty()) || (currentItem.getItems() != null && !currentItem.getItems().isEmpty())? false : true;

        if(hideSubMenu){
            subMenuPlaceholder.setVisibility(View.GONE);
            pager.setAdapter(adapterFactory.createAdapterFor(fm, currentItem, menuItemPath, pager.getResources()));
        } else {
            subMenuPlaceholder.setVisibility(View.VISIBLE);
            // A new indicator replaces the previous one only in this branch; when the submenu is
            // hidden, the cleared old indicator stays in the field.
            subMenuIndicator = subMenuIndicatorFactory.createIndicator(currentItem);
            subMenuIndicator.setActionListener(this);
            PagerAdapter adapter = adapterFactory.createAdapterFor(fm, currentItem, menuItemPath, pager.getResources());
            // set PagerAdapter on ViewPager
            pager.setAdapter(adapter);
            // Runs after setAdapter, so the indicator is attached to a pager that already holds
            // the new pages.
            subMenuIndicator.addSubMenu(subMenuPlaceholder, overlayPlaceholder, pager, currentItem, menuItemPath, currentItem.getContentType());

            progress.setVisibility(View.INVISIBLE);
            pager.setVisibility(View.VISIBLE);
        }
        // The third argument is true exactly when the submenu is shown.
        skyActionBar.setActionBarState(ActionBarState.NORMAL, currentItem.getLabel(), !hideSubMenu);
    }


    @Override
    public Fragment getCurrentFragment() {
        // Returns null before initialize, before any adapter is set, or when the adapter is not a
        // RegisteredFragmentAdapter; the listener methods below cast this result directly.
        if (pager != null) {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter instanceof RegisteredFragmentAdapter) {
                RegisteredFragmentAdapter fragmentAdapter = (RegisteredFragmentAdapter) adapter;
                // return Fragment that is associated with current ViewPager position
                return fragmentAdapter.getRegisteredFragmentForPosition(pager.getCurrentItem());
            }
        }
        return null;
    }

    /*
     * The submenu's choices go to the page shown in the pager, which loads the content, as a grid's
     * own submenu hands them to its grid.
     */
    @Override
    public void onSortedSelected(MenuItemVO selectedOption, String sortText, String field) {
        ((OnSubMenuItemSelectedListener) getCurrentFragment()).onSortedSelected(selectedOption, sortText, field);
    }

    @Override
    public void onFilterSelected(MenuItemVO selectedOption, float rating) {
        ((OnSubMenuItemSelectedListener) getCurrentFragment()).onFilterSelected(selectedOption, rating);
    }

    @Override
    public void onSubmenuSelected(MenuItemVO selectedMenu) {
        ((OnSubMenuItemSelectedListener) getCurrentFragment()).onSubmenuSelected(selectedMenu);
    }

    @Override
    public void highlightSubMenuItem(int position) {
        subMenuIndicator.selectItem(position);
    }

    @Override
    public int getCurrentSubMenuItem() {
        // The selected submenu item is reported as the pager's current page index.
        return pager.getCurrentItem();
    }

    @Override
    public void refreshSubMenu(Fragment source) {
        // Compared by identity, so refresh requests from pages other than the one currently shown
        // are ignored.
        if (source == getCurrentFragment()) {
            subMenuIndicator.notifySubmenuDataChanged();
        }
    }
}
