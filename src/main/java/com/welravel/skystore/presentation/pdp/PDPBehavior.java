package com.welravel.skystore.presentation.pdp;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The behaviour of the details page's app bar. ProgrammeDetailsActivity sets a fresh one each time the
 * page scrolls back to the top, so the new one starts with no tracked scroll.
 */
public class PDPBehavior extends AppBarLayout.Behavior {

    public PDPBehavior() {
        super();
    }

    public PDPBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
