/*
 * Runs the checks needed before a download starts. run asks SecureDeviceChecker asynchronously and
 * continues in check. Restricted apps show an error dialog and record analytics. A device that
 * passes the secure check ends the block in success, unless it is on mobile data, in which case a
 * confirmation popup is shown first. The user's answer then reaches onAlertDialogResult, which
 * either fails the block after telling the listener or ends it in success.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import android.app.Activity;
import android.os.Bundle;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.checker.ObmeLiaDeviceChecker;
import com.welravel.skystore.core.model.checker.InstalledAppChecker;
import com.welravel.skystore.core.model.checker.SecureDeviceChecker;
import com.welravel.skystore.core.model.checker.SecureDeviceVO;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.phenix.consume.PreparationListener;
import com.welravel.skystore.core.view.DialogHelper;

public class StartDownloadChecker extends BaseBlock implements AlertDialogResultListener {
    private final SecureDeviceChecker secureDeviceChecker;
    private final InstalledAppChecker installedAppChecker;
    private final ConnectivityChecker connectivityChecker;
    private final Activity activity;
    private final PreparationListener listener;

    public StartDownloadChecker(Activity activity, InstalledAppChecker installedAppChecker, SecureDeviceChecker secureDeviceChecker,
            ConnectivityChecker connectivityChecker, PreparationListener listener) {
        this.activity = activity;
        this.installedAppChecker = installedAppChecker;
        this.secureDeviceChecker = secureDeviceChecker;
        this.connectivityChecker = connectivityChecker;
        this.listener = listener;
    }

    @Override
    public void run() {
        secureDeviceChecker.isSecureDevice(this::check);
    }

    private void check(SecureDeviceVO secureDeviceVO) {
        // Restricted apps are checked first. Neither this branch nor a failed secure check calls
        // an end method here.
        if (installedAppChecker.hasRestrictedAppsInstalled()) {
            dispatchDialogError(activity, R.string.errorRestrictedAppsInstalledTitle,
                    R.string.errorRestrictedAppsInstalledBody);
            AnalyticsForErrorMessage.ERROR_RESTRICTED_APPS_INSTALLED_BODY.setAnalyticsMessageForErrors();
        } else if (ObmeLiaDeviceChecker.handleSecureDeviceCheck(secureDeviceVO, activity)) {
            if (connectivityChecker.isConnectedMobileData()) {
                // ask the user before downloading over mobile data; the answer arrives in onAlertDialogResult
                DialogHelper dialogHelper = DialogHelperModule.skyDialogHelper();
                dialogHelper.initialize(activity);
                dialogHelper.show3gConnectionDownloadPopup();
            } else {
                endOnSuccess(this);
            }
        }
    }

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean isDataIntent,
            Bundle data) {
        // Result code 2 means the user declined: the listener hears of the interruption before the
        // block fails. Any other result code lets the download proceed.
        if (resultCode == 2) {
            listener.onUserInterrupted();
            endOnFail(this);
        } else {
            endOnSuccess(this);
        }
    }
}
