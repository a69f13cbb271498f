/*
 * Returns a new hero height calculator built over the app resources and the lazily cached image
 * URL generator from its module.
 */
package com.welravel.skystore.core.module.view;

import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.view.HeroHeightCalculator;

public class HeroHeightCalculatorModule {

    public static HeroHeightCalculator heroHeightCalculator() {
        return new HeroHeightCalculator(MainAppModule.resources(), ImageUrlGeneratorModule.imageUrlGenerator());
    }
}
