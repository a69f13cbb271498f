/*
 * Loading screen shown while the first wishlist request runs. On show it sets the spinner layout
 * and configures the toolbar with the wishlist title. The toolbar's back and close items fire
 * goBack through the screen's dispatcher. It keeps no state, so saving state does nothing.
 */
package com.welravel.skystore.presentation.Wishlist;

import android.os.Bundle;
import android.view.View;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.core.view.widget.ToolbarActionItem;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

public class SpinnerScreen extends ScreenController<CTAHandler.Dispatcher> {

    @Override
    public void onShow(PageController pageController) {
        pageController.setContentView(R.layout.wishlist_spinner_screen);
        initializeToolbar(pageController);

    }

    /**
     * Nothing to save; WishlistPageController replaces this screen with the list screen once the
     * first response arrives.
     */
    @Override
    public void saveScreenState(Bundle outState) {
    }

    private void initializeToolbar(PageController pageController) {
        // The toolbar sits inside an included container; the background colour is set on that
        // container, not on the toolbar view.
        View topBarContainer = pageController.findViewById(R.id.toolbar_include);
        topBarContainer
                .setBackgroundDrawable(pageController.getResources().getDrawable(
                        R.drawable.top_bar_color));
        Toolbar toolbar = (Toolbar) topBarContainer
                .findViewById(R.id.toolbar);
        toolbar.setupWishlistToolbar(MainAppModule.mainApp().getResources().getString(R.string.wishlist_catalog_title));
        toolbar.setToolbarClickListener(new Toolbar.ToolbarClickListener() {
            @Override
            public void onToolbarItemClick(ToolbarActionItem toolbarActionItem) {
                // CLOSE falls through to BACK, so both leave the page; any other toolbar item is
                // ignored.
                switch (toolbarActionItem) {
                    case CLOSE:
                    case BACK:
                        // ctaDispatcher is inherited from ScreenController. WishlistPageController
                        // handles goBack by opening browse and finishing the activity.
                        ctaDispatcher.fireGoBack();
                        break;
                }
            }
        });
    }
}
