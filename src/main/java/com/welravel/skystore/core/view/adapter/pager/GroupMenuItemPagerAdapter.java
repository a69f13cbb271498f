/*
 * Builds one fragment page for each child of a group menu item. A child whose content type is
 * MyDownloads gets a downloads fragment, and any other child gets a catalog grid. Pages are
 * tracked by position through weak references as the framework creates and destroys them. Callers
 * can reach a live page through getRegisteredFragmentForPosition without the adapter keeping it
 * alive. The page count and titles are read from the child list on every call.
 */
package com.welravel.skystore.core.view.adapter.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.welravel.skystore.core.controller.fragment.MyLibraryDownloadFragment;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.presentation.fragment.CatalogGridFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

@SuppressWarnings({"FieldCanBeLocal"})
public class GroupMenuItemPagerAdapter extends FragmentStatePagerAdapter implements RegisteredFragmentAdapter {

    private final MenuItemVO groupMenuItem;
    private final ArrayList<MenuItemVO> menuSelectionPath;
    private final SparseArray<WeakReference<Fragment>> registeredFragments = new SparseArray<>();
    private final CatalogSectionType catalogSectionType;

    public GroupMenuItemPagerAdapter(FragmentManager manager, MenuItemVO groupMenuItem, ArrayList<MenuItemVO> menuSelectionPath) {
        super(manager);
        this.groupMenuItem = groupMenuItem;
        // The section type is always Movies, whatever menu item is passed in.
        this.catalogSectionType = CatalogSectionType.Movies;
        this.menuSelectionPath = menuSelectionPath;
    }

    @Override
    public Fragment getItem(int position) {
        MenuItemVO item = groupMenuItem.getItems().get(position);
        // The child's content type must not be null, since equals is called on it.
        if (item.getContentType().equals(ContentType.MyDownloads)) {
            return MyLibraryDownloadFragment.newInstance(item, item.getLabel());
        } else {
            // The grid gets the shared selection path and the child's own content type.
            return CatalogGridFragment.newInstance(item, menuSelectionPath, item.getContentType(), true);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment restored from saved state instead of calling
        // getItem. Registering here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass detaches the fragment, so later lookups for
        // this position return null.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return groupMenuItem.getItems().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groupMenuItem.getItems().get(position).getLabel();
    }

    @Override
    public Fragment getRegisteredFragmentForPosition(int position) {
        // Returns null when no page is registered at the position, or when the fragment has
        // already been garbage collected.
        return registeredFragments.get(position) != null ? registeredFragments.get(position).get() : null;
    }

    // Returns the stored selection for the item's content type. It falls back to the item's label
    // when the table is null, the item has no content type, or no key matches.
    private String getSubMenuSelection(MenuItemVO item, Hashtable<ContentType, String> subMenuSelections) {
        if (subMenuSelections != null && item.getContentType() != null) {
            for (ContentType menuItemContentType : subMenuSelections.keySet()) {
                if (menuItemContentType.equals(item.getContentType())) {
                    return subMenuSelections.get(menuItemContentType);
                }
            }
        }

        return item.getLabel();
    }
}
