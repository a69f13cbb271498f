/*
 * Holds a browse view and navigation controller and, on init, has the view register its login
 * receiver unless the controller is acting as a player.
 */
package com.welravel.skystore.core.controller.presenter;

import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.view.BrowseView;

public class BrowsePresenter {
    BrowseView view;
    NavigationController navigationController;

    public BrowsePresenter(BrowseView view, NavigationController navigationController) {
        this.view = view;
        this.navigationController = navigationController;
    }

    public void init() {
        // In player mode no login receiver is registered at all.
        if (!navigationController.isActAsPlayer()) {
            view.registerLoginReceiver();
        }
    }
}
