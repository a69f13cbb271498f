/*
 * Switches the remote download page between its three screens. Each display method builds a fresh
 * screen through Module and passes it to changeCurrentScreen together with the controller.
 */
package com.welravel.skystore.presentation.remotedownload;

import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;

import java.util.List;

public class RemoteDownloadPage extends Page<CTAHandler.Dispatcher> {

    public void displayRemoteDownloadOptions(PageController pageController, List<RemoteDownloadOption> options) {
        changeCurrentScreen(pageController, Module.remoteDownloadOptionsScreen(options));
    }

    public void displayRemoteDownloadRequested(PageController pageController) {
        changeCurrentScreen(pageController, Module.remoteDownloadRequestedScreen());
    }

    public void displayRemoteDownloadRequestInProgress(PageController pageController) {
        changeCurrentScreen(pageController, Module.remoteDownloadRequestInProgressScreen());
    }

    /**
     * Returns NO_OP, whose fire methods do nothing, as this page's empty dispatcher.
     */
    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }
}
