/*
 * Declares the popups and error dialogs a screen can raise, from connection and storage warnings
 * to device, version and authentication errors. Two initialize overloads take either an Activity
 * or a FragmentWrapper as the host. Every show method returns nothing.
 */
package com.welravel.skystore.core.view;

import android.app.Activity;
import android.os.Bundle;

import com.welravel.skystore.core.controller.fragment.FragmentWrapper;
import com.welravel.skystore.models.deviceStatus.DeviceStatusDto;

public interface DialogHelper {
    void initialize(Activity activity);

    void initialize(FragmentWrapper fragment);

    void show3gConnectionDownloadPopup();

    void show3gConnectionWarningPopup(int titleResId, int messageResId);

    void showDownloadAndStreamPopup();

    /**
     * The title and the button accessibility text are resource ids, while the message is a ready
     * string; isHard is passed on as given.
     */
    void showGenericError(int titleResId, String message, int okButtonAccessibilityText, boolean isHard);

    void showNotEnoughSpacePopup();

    void showDownloadOptionsDialog(double requiredSpace, double availableSpace);

    void showInvalidSTBPopupForAccount();

    void showDeviceManagementPopup(DeviceStatusDto deviceStatus, int errorCode);

    void showInvalidSTBPopup();

    void showOsVersionDecommissioning();

    void showNotEnoughSpaceForDownloadPopup(boolean isHardDecision, double requiredSpace);

    void showNotEnoughSpaceOnCurrentStoragePopup(boolean storageUnavailable);

    void showScreenMirroringRestrictionError();

    void showRestrictedAppsInstalledError();

    void showAppUpdateNeededPopup();

    void showMobileDataDownloadPopupConfirmation();

    void showSDCardDetected(Bundle args);

    void showAuthenticationErrorPopup(String errorTitle, String errorMessage);

    void showPendingActionsPopup();

    void showGenericErrorCodePlayback(int titleResId, String message, String errorCode);
}
