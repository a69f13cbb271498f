package com.welravel.skystore.presentation.pdp;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The scrolling behaviour of the title details screen's app bar: the app bar's own behaviour,
 * set afresh on each layout so that it tracks the new content from its start.
 */
public class PDPBehavior extends AppBarLayout.Behavior {
}
