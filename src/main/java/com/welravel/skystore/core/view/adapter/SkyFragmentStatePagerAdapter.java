package com.welravel.skystore.core.view.adapter;

import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

/**
 * The app's base for pagers of (framework) fragments that keep each page's saved state.
 */
public abstract class SkyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public SkyFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
