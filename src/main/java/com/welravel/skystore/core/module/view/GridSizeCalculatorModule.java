/*
 * Builds a catalog grid size calculator from the app resources and the screen size class. The size
 * class is read afresh from its resource on each call.
 */
package com.welravel.skystore.core.module.view;

import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.view.CatalogGridSizeCalculator;
import com.welravel.skystore.core.view.GridSizeCalculator;

public class GridSizeCalculatorModule {

    public static GridSizeCalculator catalogGridSizeCalculator() {
        return new CatalogGridSizeCalculator(MainAppModule.resources(), ScreenSizeModule.screenSize());
    }
}
