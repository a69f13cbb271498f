/*
 * Lazily builds a single PDP text flow generator from the app resources and the navigation
 * controller instance, returning that same generator afterwards.
 */
package com.welravel.skystore.core.module.util;

import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.PdpTextFlowGenerator;
import com.welravel.skystore.core.util.TextFlowGenerator;

public class TextFlowGeneratorModule {

    private static PdpTextFlowGenerator pdpTextFlowGenerator;

    /**
     * Synchronized so that only one generator is created even when first calls race.
     */
    public static synchronized TextFlowGenerator pdpTextFlowGenerator() {
        if (pdpTextFlowGenerator == null) {
            pdpTextFlowGenerator = new PdpTextFlowGenerator(MainAppModule.resources(), NavigationController.getInstance());
        }
        return pdpTextFlowGenerator;
    }

}
