/*
 * Builds the submenu indicator variants, each returned as a SubMenuIndicator, plus the factory
 * that produces them. No method caches anything, so every call makes a new object. Dependencies
 * such as the app context, resources, analytics, downloads repository and connectivity checker are
 * fetched from their modules at call time.
 */
package com.welravel.skystore.core.module.view.indicator;

import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.util.MyLibraryUtils;
import com.welravel.skystore.core.view.indicator.submenu.AtoZSubmenuPagerIndicator;
import com.welravel.skystore.core.view.indicator.submenu.DropDownSubmenuPagerIndicator;
import com.welravel.skystore.core.view.indicator.submenu.FilteringSubmenuIndicator;
import com.welravel.skystore.core.view.indicator.submenu.GroupSubMenuIndicator;
import com.welravel.skystore.core.view.indicator.submenu.MyLibrarySubMenuIndicator;
import com.welravel.skystore.core.view.indicator.submenu.SubMenuIndicator;
import com.welravel.skystore.core.view.indicator.submenu.SubMenuIndicatorFactory;
import com.welravel.skystore.core.view.indicator.submenu.SubMenuViewIndicatorFactory;

public class SubmenuIndicatorModule {

    public static SubMenuIndicatorFactory subMenuIndicatorFactory() {
        return new SubMenuViewIndicatorFactory();
    }

    public static SubMenuIndicator aToZSubmenuIndicator() {
        return new AtoZSubmenuPagerIndicator();
    }

    /**
     * A fresh MyLibraryUtils is created for every library indicator. The analytics, downloads
     * repository and Android connectivity checker come from their modules. Two calls therefore
     * give indicators with separate utils objects.
     */
    public static SubMenuIndicator myLibrarySubmenuIndicator() {
        MyLibraryUtils utils = new MyLibraryUtils();
        return new MyLibrarySubMenuIndicator(AnalyticsModule.analytics(), utils, DownloadsRepositoryModule.downloadsRepository(), ConnectivityCheckerModule.androidConnectivityChecker());
    }

    /**
     * The drop-down variant needs the application context and resources, taken from MainAppModule
     * when this is called.
     */
    public static SubMenuIndicator dropDownSubmenuIndicator() {
        return new DropDownSubmenuPagerIndicator(MainAppModule.mainAppContext(), MainAppModule.resources());
    }

    /**
     * The filtering variant is tied to the NavigationController singleton, so every filtering
     * indicator navigates through the same controller.
     */
    public static SubMenuIndicator filteringSubmenuIndicator() {
        return new FilteringSubmenuIndicator(MainAppModule.mainAppContext(), NavigationController.getInstance());
    }

    public static SubMenuIndicator groupMenuSubmenuIndicator() {
        return new GroupSubMenuIndicator();
    }
}
