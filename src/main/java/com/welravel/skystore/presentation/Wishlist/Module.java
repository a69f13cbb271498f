/*
 * Factory methods that return a new page or screen on every call, used by WishlistPage to switch
 * screens and by WishlistPageController's no-argument constructor.
 */
package com.welravel.skystore.presentation.Wishlist;

import com.welravel.skystore.models.HrefVars;
import com.welravel.skystore.models.catalog.CatalogContentDto;

class Module {

    public static WishlistPage wishlistPage() {
        return new WishlistPage();
    }

    public static WishlistScreen wishlistScreen(CatalogContentDto items, HrefVars hrefVars) {
        return new WishlistScreen(items, hrefVars);
    }
    public static SpinnerScreen spinnerScreen() {
        return new SpinnerScreen();
    }
}
