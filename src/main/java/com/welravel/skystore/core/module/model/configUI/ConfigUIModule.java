/*
 * Resolves the UI configuration from whichever environment the URL provider marks active, looked
 * up afresh on each call.
 */
package com.welravel.skystore.core.module.model.configUI;

import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;

public class ConfigUIModule {

    public static ConfigUI configUI() {
        return SkyUrlProviderModule.skyUrlProvider().getActiveEnvironment().getConfigUI();
    }
}
