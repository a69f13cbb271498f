/*
 * Wraps one menu item as a pager with exactly one page: a catalog grid for that item with no
 * selection path. The live page is kept in a field between instantiateItem and destroyItem.
 * getRegisteredFragmentForPosition returns that field for any position.
 */
package com.welravel.skystore.core.view.adapter.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.view.adapter.SkyFragmentStatePagerAdapter;
import com.welravel.skystore.presentation.fragment.CatalogGridFragment;

public class SingleItemPagerAdapter extends SkyFragmentStatePagerAdapter implements RegisteredFragmentAdapter {

    private final MenuItemVO menuItem;

    private Fragment registeredFragment;

    public SingleItemPagerAdapter(FragmentManager fragmentManager, MenuItemVO menuItem) {
        super(fragmentManager);
        this.menuItem = menuItem;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is ignored, since getCount allows only position 0.
        return CatalogGridFragment.newInstance(menuItem, null, menuItem.getContentType(), false);
    }

    /**
     * Left empty, so this adapter ignores any saved state passed in.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Holds whatever the superclass returns, whether newly created or reused.
        registeredFragment = (Fragment) super.instantiateItem(container, position);
        return registeredFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Cleared before the superclass destroys the page, so later lookups return null.
        registeredFragment = null;
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuItem.getLabel();
    }

    @Override
    public Fragment getRegisteredFragmentForPosition(int position) {
        return registeredFragment;
    }
}
