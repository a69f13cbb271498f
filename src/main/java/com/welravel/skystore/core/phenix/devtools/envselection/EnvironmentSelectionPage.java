/*
 * Page that hosts the environment list screen; the controller calls displayEnvironmentList to swap
 * in a screen built from the given environments.
 */
package com.welravel.skystore.core.phenix.devtools.envselection;

import com.welravel.skystore.core.phenix.devtools.Module;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;

import java.util.ArrayList;

public class EnvironmentSelectionPage extends Page<CTAHandler.Dispatcher> {

    public void displayEnvironmentList(PageController host, ArrayList<Environment> environments) {
        changeCurrentScreen(host, Module.environmentListScreen(environments));
    }

    /**
     * Until a real dispatcher is set, the NO_OP instance silently drops selection events.
     */
    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }

}
