/*
 * Static factories that build a new page or screen object on each call; RemoteDownloadPage and the
 * controller's default constructor use them instead of direct construction.
 */
package com.welravel.skystore.presentation.remotedownload;

import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;

import java.util.List;

public class Module {

    public static RemoteDownloadPage remoteDownloadPage() {
        return new RemoteDownloadPage();
    }

    /**
     * The list is handed to the screen as is, and the screen keeps that reference.
     */
    public static RemoteDownloadOptionsScreen remoteDownloadOptionsScreen(List<RemoteDownloadOption> options) {
        return new RemoteDownloadOptionsScreen(options);
    }

    public static RemoteDownloadSpinnerScreen remoteDownloadRequestInProgressScreen() {
        return new RemoteDownloadSpinnerScreen();
    }

    public static RemoteDownloadRequestedScreen remoteDownloadRequestedScreen() {
        return new RemoteDownloadRequestedScreen();
    }
}
