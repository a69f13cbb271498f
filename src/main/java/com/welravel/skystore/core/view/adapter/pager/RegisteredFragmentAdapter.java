/*
 * Lets callers fetch the page fragment that a pager adapter holds for a position.
 */
package com.welravel.skystore.core.view.adapter.pager;

import android.app.Fragment;

public interface RegisteredFragmentAdapter {
    Fragment getRegisteredFragmentForPosition(int position);
}
