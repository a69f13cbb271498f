/*
 * Activity-level controller for the catalog page. An Intent from getNavigationIntent carries the
 * navigation content and hero banner list; onDisplayInitialScreen reads both back, keeps the
 * navigation content and asks the page to show the home screen. onSetupCTADispatcher installs the
 * handler that screens fire into. navigationInfo is copied into the menu fragment's arguments, so
 * it must already be set when the menu fragment is created.
 */
package com.welravel.skystore.presentation.browse;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.welravel.skystore.app.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.models.platform.content.BannerListContent;
import com.welravel.skystore.models.platform.navigation.NavigationContent;
import com.welravel.skystore.presentation.CatalogMenu;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;
import com.welravel.skystore.support.arrow.checks.Preconditions;

public class CatalogPageController extends PageController<CatalogPage> {

    private static final String PARAM_NAVIGATION_INFO = "paramsNavigationInfo";
    private static final String PARAM_HERO_BANNER_LIST = "paramsHeroBanner";
	private static final String PARAM_BUNDLE_NAVIGATION = "navigation";
	private static final String PARAM_BUNDLE_PAYMENT = "paymentAccount";
    private NavigationContent navigationInfo;

    /**
     * Both values are checked non-null before going into the extras under the keys that
     * onDisplayInitialScreen reads.
     */
    public static Intent getNavigationIntent(Context context, NavigationContent navigationContent, BannerListContent upcomingFeaturesBannerList) {
        Preconditions.checkNotNull(navigationContent);
        Preconditions.checkNotNull(upcomingFeaturesBannerList);
        return new Intent(context, CatalogPageController.class)
                .putExtra(PARAM_NAVIGATION_INFO, navigationContent)
                .putExtra(PARAM_HERO_BANNER_LIST, upcomingFeaturesBannerList);
    }

    public CatalogPageController(NavigationController navigationController, CatalogPage page, ServicesProxy servicesProxy) {
        super(navigationController, page, servicesProxy);
    }

    /**
     * Wires in the shared navigation controller, a new CatalogPage and the platform proxy.
     */
    public CatalogPageController() {
        this(NavigationController.getInstance(), Module.catalogPage(),
                com.welravel.skystore.presentation.common.controller.Module.platformProxy());
    }

    @Override
    protected void onDisplayInitialScreen() {
        // No null check on these extras, so an Intent not built by getNavigationIntent yields null
        // values.
        navigationInfo = getIntent().getParcelableExtra(PARAM_NAVIGATION_INFO);
        BannerListContent heroBanner = getIntent().getParcelableExtra(PARAM_HERO_BANNER_LIST);
        getPage().displayHomeScreen(getPageController(), heroBanner);
    }

    @Override
    protected void onSetupCTADispatcher() {
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(new CTAHandler() {
            @Override
            public void onMenuOpen(DrawerLayout drawerLayout) {
                // Ignores the passed drawer and only makes sure the menu fragment exists.
                getMenuFragment();
            }

            @Override
            public void openSearch() {
                onSearchRequested();
            }

            @Override
            public void onClickTopLogo() {

            }
        }));
    }

    private CatalogMenu getMenuFragment(){
        FragmentManager fm = getFragmentManager();
        // A new fragment is created, given arguments and committed only when none is found, so
        // repeated menu-open events do not stack fragments.
        CatalogMenu catalogMenuFragment = (CatalogMenu) fm.findFragmentById(R.id.menu_placeholder);

        if (catalogMenuFragment == null) {
            catalogMenuFragment = CatalogMenu.newInstance();
            setCatalogMenuArguments(catalogMenuFragment);
            fm.beginTransaction().replace(R.id.menu_placeholder, catalogMenuFragment, CatalogMenu.TAG).commit();
        }

        return catalogMenuFragment;
    }

    private void setCatalogMenuArguments(CatalogMenu catalogMenu){
        Bundle arguments = new Bundle();
        arguments.putParcelable(PARAM_BUNDLE_NAVIGATION, navigationInfo);
        // The payment key is present in the arguments with a null value.
        arguments.putParcelable(PARAM_BUNDLE_PAYMENT, null);
        catalogMenu.setArguments(arguments);
    }

    /**
     * Search is consumed by returning true, with no further action.
     */
    @Override
    public boolean onSearchRequested(){
        return true;
    }
}
