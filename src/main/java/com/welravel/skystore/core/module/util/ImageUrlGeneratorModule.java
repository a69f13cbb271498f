/*
 * Lazily builds a single image URL generator from the UI configuration, then hands back that same
 * generator on every later call.
 */
package com.welravel.skystore.core.module.util;

import com.welravel.skystore.core.module.model.configUI.ConfigUIModule;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.util.SkyImageUrlGenerator;

/**
 * Provides {@link ImageUrlGenerator}.
 */
public class ImageUrlGeneratorModule {

    private static SkyImageUrlGenerator skyImageUrlGenerator;

    public static ImageUrlGenerator imageUrlGenerator() {
        // ConfigUIModule.configUI() is consulted only when the generator is first created.
        if (skyImageUrlGenerator == null) {
            skyImageUrlGenerator = new SkyImageUrlGenerator(ConfigUIModule.configUI());
        }
        return skyImageUrlGenerator;
    }
}
