package com.welravel.skystore.core.view.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The settings' three levels as stacked panes: the first holds the menu, the second and third the
 * pages opened from it. One pane shows at a time, the deepest open one; back closes it and shows
 * its parent again. The action bar shows the title of the pane on show.
 */
public class PaneView extends FrameLayout {

    private final FrameLayout[] panes = new FrameLayout[3];
    private final CharSequence[] titles = new CharSequence[3];
    private FragmentManager fragmentManager;
    private SkyActionBar actionBar;
    private int openPanes;

    public PaneView(Context context) {
        this(context, null);
    }

    public PaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < panes.length; i++) {
            panes[i] = new FrameLayout(context);
            panes[i].setId(View.generateViewId());
            panes[i].setVisibility(GONE);
            addView(panes[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Takes the host's fragment manager and action bar (may be null); onLoaded runs once the panes
     * are laid out, so that a saved selection can be opened again.
     */
    public void initialize(FragmentManager fragmentManager, SkyActionBar actionBar, Runnable onLoaded) {
        this.fragmentManager = fragmentManager;
        this.actionBar = actionBar;
        if (onLoaded != null) post(onLoaded);
    }

    public void setFirstPaneFragment(Fragment fragment, String title) {
        setPane(0, fragment, title);
    }

    public void setSecondPaneFragment(Fragment fragment, String title) {
        setPane(1, fragment, title);
    }

    public void setThirdPaneFragment(Fragment fragment, String title) {
        setPane(2, fragment, title);
    }

    /**
     * Closes the second and third panes and shows the first.
     */
    public void backToFirstPane() {
        while (openPanes > 1) {
            closeDeepest();
        }
    }

    /**
     * Closes the deepest pane but the first; false when only the first is open (the host goes back).
     */
    public boolean handleBackPressed() {
        if (openPanes <= 1) return false;
        closeDeepest();
        return true;
    }

    private void setPane(int level, Fragment fragment, String title) {
        // Opening a level closes the deeper ones first.
        while (openPanes > level + 1) {
            closeDeepest();
        }
        fragmentManager.beginTransaction().replace(panes[level].getId(), fragment).commitAllowingStateLoss();
        titles[level] = title;
        openPanes = level + 1;
        show(level);
    }

    private void closeDeepest() {
        int level = openPanes - 1;
        Fragment fragment = fragmentManager.findFragmentById(panes[level].getId());
        if (fragment != null) fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        titles[level] = null;
        openPanes = level;
        show(level - 1);
    }

    private void show(int level) {
        for (int i = 0; i < panes.length; i++) {
            panes[i].setVisibility(i == level ? VISIBLE : GONE);
        }
        if (actionBar != null && titles[level] != null) actionBar.setTitle(titles[level], false);
    }
}
