/*
 * Builds the catalog home screen: it sets the layout, fills the hero banner view with the held
 * banner list and image size query parameters, and wires the action bar and menu drawer to the CTA
 * dispatcher inherited from ScreenController. The banner list is the only state kept across
 * recreation; saveScreenState stores it as a parcelable and the private Bundle constructor reads
 * it back. The drawer reference is assigned during onShow and read later by the action bar
 * listener.
 */
package com.welravel.skystore.presentation.browse;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.welravel.skystore.app.R;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.module.view.HeroHeightCalculatorModule;
import com.welravel.skystore.core.view.ImageDimensions;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.models.platform.content.BannerListContent;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.presentation.view.widget.HeroBanner;
import com.welravel.skystore.support.arrow.checks.Preconditions;

import java.util.HashMap;

public class CatalogHomeScreen extends ScreenController<CTAHandler.Dispatcher> {

    private static final String HERO_BANNER_KEY = "CatalogHomeScreen.HeroBanner";
    private static final String IMAGE_FACTORY_NAME_KEY = "CatalogHomeScreen.ImageFactoryName";
    public static final Creator<CatalogHomeScreen> CREATOR = CatalogHomeScreen::new;

    private final BannerListContent heroBanner;
    /**
     * Null until onShow assigns it; the action bar listener only dereferences it on a click, which
     * happens after onShow has finished.
     */
    private DrawerLayout drawerLayout;

    public CatalogHomeScreen(BannerListContent heroBanner) {
        Preconditions.checkNotNull(heroBanner);
        this.heroBanner = heroBanner;
    }

    @Override
    public void onShow(PageController pageController) {
        pageController.setContentView(R.layout.test_activity_layout);

        final HeroBanner view = (HeroBanner) pageController.findViewById(R.id.hero_banner);
        view.setBannerContent(pageController, heroBanner.getBanners(), getbannerImagesSizeParams(pageController));

        final SkyActionBar actionBar = pageController.tryGetSkyActionBar();
        actionBar.setActionBarState(ActionBarState.HOME, ContentType.Home.getNavId().toString());
        actionBar.setOnSkyActionItemClickListener(new SkyActionBar.OnSkyActionItemClickListener() {
            @Override
            public void onActionItemClicked(SkyActionBar.ActionItem actionItem) {
                // MENU opens the drawer from the start edge, SEARCH_OPEN goes to the dispatcher,
                // and any other item, the logo included, falls through to fireTopLogo.
                if (actionItem == SkyActionBar.ActionItem.MENU){
                    drawerLayout.openDrawer(Gravity.START);
                } else if (actionItem == SkyActionBar.ActionItem.SEARCH_OPEN){
                    ctaDispatcher.fireSearchOpen();
                } else {
                    ctaDispatcher.fireTopLogo();
                }
            }
        });

        // Assigned after the action bar listener is registered, which works because that listener
        // reads the field only when an item is clicked.
        drawerLayout = (DrawerLayout) pageController.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.openDrawer(Gravity.START);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.closeDrawers();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Fired once per show rather than on a real drawer open; with the controller's handler
        // this makes sure the menu fragment is attached, and with NO_OP it does nothing.
        ctaDispatcher.fireOnMenuOpen(drawerLayout);
    }

    /**
     * Keys come from string resources, values from the hero size calculator; for example, if
     * HERO_SMALL yielded {640, 360}, the map would hold width "640", height "360" and the mesh
     * alias from getAliasValue(false).
     */
    private HashMap<String, String> getbannerImagesSizeParams(PageController pageController) {
        int[] imageDimensions = HeroHeightCalculatorModule.heroHeightCalculator().getImageDimensions(ImageDimensions.HERO_SMALL);
        HashMap<String, String> params = new HashMap<String, String>();

        params.put(pageController.getResources().getString(R.string.constant_image_width_query_variable), Integer.toString(imageDimensions[0]));
        params.put(pageController.getResources().getString(R.string.constant_image_height_query_variable), Integer.toString(imageDimensions[1]));
        params.put(pageController.getResources().getString(R.string.constant_image_mesh_query_variable), ScreenSizeModule.getAliasValue(false));
        return params;
    }

    @Override
    public void saveScreenState(Bundle state) {
        // Only the banner list is saved; drawerLayout is rebuilt the next time onShow runs.
        state.putParcelable(HERO_BANNER_KEY, heroBanner);
    }

    /**
     * Unlike the public constructor there is no null check here, so a Bundle without the key
     * leaves heroBanner null and onShow then fails at getBanners.
     */
    private CatalogHomeScreen(Bundle state) {
        this.heroBanner = state.getParcelable(HERO_BANNER_KEY);
    }
}
