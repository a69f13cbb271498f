/*
 * Factory methods for the browse package: each call makes a new catalog page, or a home screen
 * whose banner list is checked non-null first.
 */
package com.welravel.skystore.presentation.browse;

import com.welravel.skystore.models.platform.content.BannerListContent;
import com.welravel.skystore.support.arrow.checks.Preconditions;

public class Module {

    public static CatalogPage catalogPage() {
        return new CatalogPage();
    }

    public static CatalogHomeScreen catalogHomeScreen(BannerListContent heroBanner) {
        Preconditions.checkNotNull(heroBanner);
        return new CatalogHomeScreen(heroBanner);
    }
}
