/*
 * Base for one screen of a Page: shown with onShow, cleaned up with onCleanup, and able to save
 * its state into a Bundle. Restoring it needs a public static CREATOR that implements Creator.
 */
package com.welravel.skystore.presentation.common.controller;

import android.os.Bundle;

public abstract class ScreenController<T> {
    protected T ctaDispatcher;

    public void setCTADispatcher(T dispatcher) {
        this.ctaDispatcher = dispatcher;
    }

    /**
     * Does nothing by default.
     */
    public void onCleanup(PageController pageController) {}

    public abstract void onShow(PageController pageController);

    public abstract void saveScreenState(Bundle savedState);

    public interface Creator<SCT> {
        SCT create(Bundle savedState);

        /**
         * Page.createFromBundle calls this, and it simply delegates to create.
         */
        default SCT createFromBundle(Bundle savedState) {
            return create(savedState);
        }
    }
}
