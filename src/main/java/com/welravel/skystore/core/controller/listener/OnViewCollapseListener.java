/*
 * Told when a view collapses or expands; NO_OP ignores both changes.
 */
package com.welravel.skystore.core.controller.listener;

public interface OnViewCollapseListener {
    OnViewCollapseListener NO_OP = new OnViewCollapseListener() {
        @Override public void onViewCollapsed() { /* no-op */ }
        @Override public void onViewExpanded() { /* no-op */ }
    };

    void onViewCollapsed();

    void onViewExpanded();
}
