/*
 * Turns each child of a menu item into a page and chooses the fragment by the child's content
 * type: downloads, a library grid for library types, or a catalog grid. Live pages are kept in a
 * position-keyed registry that instantiateItem fills and destroyItem empties, and
 * getRegisteredFragmentForPosition reads it. The page count and titles come from the child list on
 * every call, so that list must not change without notifying the pager.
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
import com.welravel.skystore.presentation.fragment.CatalogGridFragment;
import com.welravel.skystore.presentation.fragment.MyLibraryGridFragment;

import java.util.ArrayList;

@SuppressWarnings({"FieldCanBeLocal"})
public class SubmenuPagerAdapter extends FragmentStatePagerAdapter
        implements RegisteredFragmentAdapter {

    private final MenuItemVO menuItemVO;

    private final ArrayList<MenuItemVO> menuSelectionPath;

    // Keyed by pager position, holding strong references only while a page is instantiated.
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public SubmenuPagerAdapter(FragmentManager manager, MenuItemVO menuItemVO, ArrayList<MenuItemVO> menuSelectionPath) {
        super(manager);
        this.menuItemVO = menuItemVO;

        this.menuSelectionPath = menuSelectionPath;
    }

    @Override
    public Fragment getItem(int position) {
        MenuItemVO item = menuItemVO.getItems().get(position);
        ContentType contentType = item.getContentType();
        // Calling equals on the constant means a null content type does not throw at this check.
        if (ContentType.MyDownloads.equals(contentType)) {
            return MyLibraryDownloadFragment.newInstance(item, item.getLabel());
        } else if (ContentType.isMyLibraryRelated(contentType)) {
            return MyLibraryGridFragment.newInstance(item, menuSelectionPath, contentType, true);
        } else {
            // The catalog grid gets the parent's content type, while the library grid above gets
            // the child's.
            return CatalogGridFragment.newInstance(item, menuSelectionPath, menuItemVO.getContentType(), true);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        // Overwrites any earlier entry for this position, and also registers fragments the
        // superclass restored from saved state.
        this.registeredFragments.put(position, createdFragment);
        return createdFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return menuItemVO.getItems().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        MenuItemVO item = menuItemVO.getItems().get(position);
        // Tab titles come from getTitle, not from the label used for group and single-item pages.
        return item.getTitle();
    }

    @Override
    public Fragment getRegisteredFragmentForPosition(int position) {
        // Returns null when the page at this position is not currently instantiated.
        return registeredFragments.get(position);
    }

}
