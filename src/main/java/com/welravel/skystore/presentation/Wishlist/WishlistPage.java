/*
 * Page of the wishlist activity that switches between the spinner screen and the list screen, each
 * created fresh through Module. It supplies NO_OP as its empty dispatcher, so screens can fire
 * events before WishlistPageController installs its handler.
 */
package com.welravel.skystore.presentation.Wishlist;

import com.welravel.skystore.models.HrefVars;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;

class WishlistPage extends Page<CTAHandler.Dispatcher> {

    public void displayWishListScreen(PageController pageController, CatalogContentDto catalogResponse, HrefVars vars) {
        // The list screen gets the first catalog response and the HrefVars from the launching
        // intent.
        changeCurrentScreen(pageController, Module.wishlistScreen(catalogResponse, vars));
    }

    public void displaySpinnerScreen(PageController pageController) {
        changeCurrentScreen(pageController, Module.spinnerScreen());

    }

    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }
}
