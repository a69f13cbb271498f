/*
 * Builds and shows the app's alert dialogs as AlertDialogFragment instances attached to a host
 * activity or fragment. A caller first runs one of the initialize overloads. These store the
 * activity and its FragmentManager and, for a FragmentWrapper, the fragment that becomes each
 * dialog's target. Each public show method assembles buttons with result codes, resolves title and
 * description strings and passes behaviour flags down a chain of private showDialog overloads; the
 * chain ends in one overload that creates the fragment and one that commits it. That last step
 * commits at once when the activity's lifecycle allows it, and otherwise tries once more through a
 * Handler post. Device-limit dialogs take their text and buttons from the request code, the stored
 * account type and a DeviceStatusDto.
 */
package com.welravel.skystore.core.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.activity.ActivityLifecycleHelper;
import com.welravel.skystore.core.controller.fragment.AlertDialogFragment;
import com.welravel.skystore.core.controller.fragment.FragmentWrapper;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.enumeration.UserAccountType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.LocaleUtils;
import com.welravel.skystore.core.util.MemorySizeFormatter;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.models.deviceStatus.DeviceStatusDto;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SkyDialogHelper implements DialogHelper {
    /**
     * Request codes are handed to setTargetFragment together with the dialog, so the target can
     * tell which dialog produced a result. The device-limit codes 15, 16 and 17 also select the
     * text in getDeviceStatusMessage and the buttons in getDeviceStatusDialogButtonVOs.
     */
    public static final int MEMORY_DIALOG_REQUEST_CODE = 12;
    public static final int CONNECTIVITY_DIALOG_REQUEST_CODE = 13;
    public static final int APP_UPDATE_DIALOG_REQUEST_CODE = 29;
    public static final int DEVICE_LIMIT_ON_PLAYBACK_REQUEST_CODE = 15;
    public static final int DEVICE_LIMIT_ON_PURCHASE_REQUEST_CODE = 16;
    public static final int DEVICE_LIMIT_ON_DOWNLOAD_REQUEST_CODE = 17;
    public static final int GENERIC_ERROR_DIALOG_REQUEST_CODE = 25;
    public static final int PLAYBACK_ERROR_DIALOG_REQUEST_CODE = 24;
    public static final int SHOW_DOWNLOAD_OPTIONS_REQUEST_CODE = 30;
    public static final int NOT_ENOUGH_MEMORY_REQUEST_CODE = 37;
    public static final int AUTHENTICATION_ERROR_DIALOG_REQUEST_CODE = 43;
    public static final int NOT_ENOUGH_MEMORY_STORAGE_REQUEST_CODE = 46;
    public static final int SD_CARD_DETECTED_REQUEST_CODE = 47;
    public static final int SCREEN_MIRROR_RESTRICTION_DIALOG_REQUEST_CODE = 49;

    public static final int INVALID_STB_REQUEST_CODE = 32;
    public static final int PENDING_ACTIONS_REQUEST_CODE = 33;
    public static final int STREAM_WHILE_DOWNLOAD_DIALOG_REQUEST_CODE = 34;

    /**
     * Output pattern for the next-free-slot date in device-limit messages: day without padding,
     * full month name and four-digit year, always formatted in LocaleUtils.APP_LOCALE.
     */
    public static final String DEVICE_STATUS_DATE_FORMAT = "d MMMM yyyy";

    /**
     * The DeviceStatusDto next-free-slot string must match this pattern to be parsed. It carries
     * no zone, so SimpleDateFormat reads it in the default time zone.
     */
    private static final String NEXT_FREE_SLOT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Each tag becomes the FragmentManager tag passed to DialogFragment.show. Several dialogs
     * share one tag; for example, PLAYBACK_ERROR_TAG is used by three different show methods.
     */
    public static final String APP_UPDATE_DIALOG_TAG = "APP_UPDATE_DIALOG_TAG";
    public static final String DEVICE_LIMIT_DIALOG_ERROR = "DEVICE_LIMIT_DIALOG_ERROR";
    public static final String DEVICE_LIMIT_DIALOG_TAG = "DEVICE_LIMIT_DIALOG_TAG";
    public static final String CONNECTIVITY_DIALOG_TAG = "CONNECTIVITY_DIALOG";
    public static final String GENERIC_ERROR_TAG = "GENERIC_ERROR";
    public static final String OS_VERSION_UPDATE_TAG = "OS_VERSION_UPDATE";
    public static final String PLAYBACK_ERROR_TAG = "PLAYBACK_ERROR";
    public static final String NOT_ENOUGH_MEMORY_TAG = "NOT_ENOUGH_MEMORY_TAG";
    public static final String SD_CARD_DETECTED_TAG = "SD_CARD_DETECTED";
    public static final String NOT_ENOUGH_MEMORY_ERROR = "NOT_ENOUGH_MEMORY_ERROR";
    public static final String INVALID_STB_REQUEST_TAG = "INVALID_STB_REQUEST_TAG";
    public static final String PENDING_ACTIONS_REQUEST_TAG = "PENDING_ACTIONS_REQUEST_TAG";
    public static final String STREAM_WHILE_DOWNLOAD_DIALOG_TAG = "STREAM_WHILE_DOWNLOAD_DIALOG_REQUEST_CODE";
    public static final String AUTHENTICATION_ERROR_DIALOG_REQUEST_TAG = "AUTHENTICATION_ERROR_DIALOG_REQUEST_TAG";
    public static final String NOT_ENOUGH_MEMORY_STORAGE_TAG = "NOT_ENOUGH_MEMORY_STORAGE_TAG";
    public static final String SHOW_DOWNLOAD_OPTIONS_REQUEST_TAG = "SHOW_DOWNLOAD_OPTIONS_REQUEST_TAG";

    /**
     * Read only in getDeviceStatusMessage, to look up the account_type preference.
     */
    private final SkyPreferences skyPreferences;

    /**
     * Holds the constructor's Resources argument cast to SkyResources. Every string lookup here
     * goes through it except those in showOsVersionDecommissioning.
     */
    private final SkyResources resources;

    /**
     * Consulted only by shouldGoToDownloads, together with downloadsRepository.
     */
    private final SkyAccountManager skyAccountManager;

    private final DownloadsRepository downloadsRepository;


    /**
     * Set by one of the initialize overloads, which must run before any show method. showDialog
     * uses fragmentManager directly and throws a NullPointerException while it is null.
     */
    private Activity activity;
    private FragmentManager fragmentManager;
    /**
     * Only initialize(FragmentWrapper) assigns this field. initialize(Activity) leaves it
     * unchanged, so the target fragment is then whatever an earlier call stored, or null.
     */
    private FragmentWrapper fragment;

    public SkyDialogHelper(SkyPreferences skyPreferences,
                           Resources resources,
                           SkyAccountManager skyAccountManager,
                           DownloadsRepository downloadsRepository) {
        this.skyPreferences = skyPreferences;
        // Throws ClassCastException unless the caller passes a SkyResources instance.
        this.resources = (SkyResources) resources;
        this.skyAccountManager = skyAccountManager;
        this.downloadsRepository = downloadsRepository;
    }

    @Override
    public void initialize(Activity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getFragmentManager();
    }


    @Override
    public void initialize(FragmentWrapper fragment){
        // The activity and fragment manager both come from the wrapper's override methods. Dialogs
        // are therefore added through whatever FragmentManager the wrapper exposes, and the
        // wrapper itself becomes the target fragment.
        this.activity = fragment.getActivityOverride();
        this.fragment = fragment;
        this.fragmentManager = fragment.getFragmentManagerOverride();
    }

    /**
     * Returns false only for an activity that implements ActivityLifecycleHelper and reports that
     * it cannot commit a transaction now. Any other activity, including a null one, passes.
     */
    private boolean canShowDialog() {
        if (activity instanceof ActivityLifecycleHelper) {
            //the dialog should be shown if the transaction can be committed
            return ((ActivityLifecycleHelper) activity).canCommitTransaction();
        } else {
            return true;
        }
    }

    /**
     * Shortest form: it passes a message gravity of 0 and no extra arguments. The null becomes an
     * absent Optional in the full overload.
     */
    private void showDialog(int messageResId, AlertType alertType, String title, String description, int numberOfLines,
                            int requestCode, String tag, boolean isCancelable, boolean forceLatest, boolean cancelAllAndGoBackOnBackBtn, DialogButtonVO... buttons) {
        showDialog(messageResId, alertType, title, description, numberOfLines, requestCode, tag, isCancelable, 0,
                forceLatest, cancelAllAndGoBackOnBackBtn, null, buttons);
    }

    /**
     * Same as the overload above, but it forwards a Bundle of extra dialog arguments. Only
     * showSDCardDetected calls it.
     */
    private void showDialog(int messageResId, AlertType alertType, String title, String description, int numberOfLines,
                            int requestCode, String tag, boolean isCancelable, boolean forceLatest, boolean cancelAllAndGoBackOnBackBtn, Bundle arguments,
                            DialogButtonVO... buttons) {
        showDialog(messageResId, alertType, title, description, numberOfLines, requestCode, tag, isCancelable, 0, forceLatest,
                cancelAllAndGoBackOnBackBtn, arguments, buttons);
    }

    private void showDialog(int messageResId, AlertType alertType, String title, String description, int numberOfLines,
                            int requestCode, String tag, boolean isCancelable, int messageContentGravity,
                            boolean forceLatest, boolean cancelAllAndGoBackOnBackBtn, Bundle arguments, DialogButtonVO... buttons) {
        // Every public show method ends up here. newInstance packs the content and behaviour flags
        // into the fragment, and Optional.fromNullable turns a null Bundle into an absent value.
        final DialogFragment dialog = AlertDialogFragment.newInstance(messageResId, alertType, title, description,
                numberOfLines, isCancelable, messageContentGravity, forceLatest, cancelAllAndGoBackOnBackBtn, Optional.fromNullable(arguments), buttons);
        showDialog(dialog, requestCode, tag);
    }

    /**
     * Shows the dialog immediately when a transaction can be committed. Otherwise it posts the
     * same Runnable to a Handler and tries exactly once more when that Runnable runs.
     */
    private void showDialog(final DialogFragment dialog, final int requestCode, final String tag) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Re-checked inside the Runnable because the posted run happens later. If the
                // activity still cannot commit at that point, the dialog is dropped and never
                // retried.
                if (!canShowDialog()) {
                    return;
                }
                // The transaction is added to the back stack, so showing the dialog creates a
                // back-stack entry in fragmentManager.
                FragmentTransaction ft = fragmentManager.beginTransaction().addToBackStack(null);
                // The cast requires the FragmentWrapper to be an android.app.Fragment; a null
                // field passes the cast.
                dialog.setTargetFragment((Fragment) fragment, requestCode);
                dialog.show(ft, tag);
            }
        };

        if (canShowDialog()) {
            runnable.run();
        } else {
            // new Handler() binds to the calling thread's Looper, so this path needs a thread that
            // has a Looper, such as the main thread.
            new Handler().post(runnable);
        }
    }

    @Override
    public void show3gConnectionWarningPopup(int onContinueResultCode, int onCancelResultCode) {
        // Continue reports the caller's onContinueResultCode. Cancel always reports 2, whatever
        // onCancelResultCode holds. The dialog is cancelable and forced latest.
        DialogButtonVO continueButton = DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .resultCode(onContinueResultCode).label(resources.getString(R.string.continueButton)).build();

        DialogButtonVO cancelButton = DialogButtonVO.Builder.aDialogButtonVO().resultCode(2)
                .label(resources.getString(R.string.cancel)).build();

        showDialog(-1, AlertType.INFO, resources.getString(R.string.streamOver3g),
                resources.getString(R.string.youAreCurrentlyOn3g), onCancelResultCode, CONNECTIVITY_DIALOG_REQUEST_CODE,
                CONNECTIVITY_DIALOG_TAG, true, true, false, continueButton, cancelButton);
    }

    @Override
    public void showOsVersionDecommissioning() {
        List<DialogButtonVO> buttons = new ArrayList<DialogButtonVO>();
        // Uses the application context's Resources from MainAppModule; this local variable shadows
        // the injected resources field.
        Resources resources = MainAppModule.mainAppContext().getResources();

        // OK reports 80 and the never-show button reports 81. The dialog is neither cancelable nor
        // forced latest, and its request code is the literal 1052 rather than a named constant.
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .label(resources.getString(R.string.txtOk)).resultCode(80).build());
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(false)
                .label(resources.getString(R.string.neverShow)).resultCode(81).build());

        showDialog(-1, AlertType.INFO, resources.getString(R.string.skystoreVersionUpdate),
                resources.getString(R.string.decommissioning), 1, 1052,
                CONNECTIVITY_DIALOG_TAG, false, false, false, buttons.toArray(new DialogButtonVO[buttons.size()]));
    }

    @Override
    public void show3gConnectionDownloadPopup() {
        List<DialogButtonVO> buttons = new ArrayList<DialogButtonVO>();

        // Both buttons are primary. The dialog has no description text, cannot be cancelled, and
        // passes true for cancelAllAndGoBackOnBackBtn.
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(5)
                .label(resources.getString(R.string.queueDownloadButton)).build());

        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(15)
                .label(resources.getString(R.string.downloadOn3GButton)).build());

        showDialog(-1, AlertType.INFO, resources.getString(R.string.notConnectedToWiFiTitle),
                "", 1, CONNECTIVITY_DIALOG_REQUEST_CODE, CONNECTIVITY_DIALOG_TAG, false, true, true,
                buttons.toArray(new DialogButtonVO[buttons.size()]));
    }

    @Override
    public void showMobileDataDownloadPopupConfirmation() {
        List<DialogButtonVO> buttons = new ArrayList<DialogButtonVO>();

        // Yes reports 80. No reports 5, the same code as the queue-download button in
        // show3gConnectionDownloadPopup.
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .label(resources.getString(R.string.txtYes)).resultCode(80).build());

        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .label(resources.getString(R.string.txtNo)).resultCode(5).build());

        showDialog(-1, AlertType.INFO, resources.getString(R.string.connectionWarning), resources.getString(R.string.confirmDownloadOver3g),
                1, CONNECTIVITY_DIALOG_REQUEST_CODE, CONNECTIVITY_DIALOG_TAG, false, true, true,
                buttons.toArray(new DialogButtonVO[buttons.size()]));
    }

    @Override
    public void showGenericError(int requestResultCode, String description, int retryResultCode, boolean showGoToDownloads) {
        List<DialogButtonVO> buttons = new ArrayList<DialogButtonVO>();

        // requestResultCode is used as a string resource id for the title, not as a result code.
        // The Try again button reports retryResultCode.
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(retryResultCode)
                .label(resources.getString(R.string.tryAgain)).build());

        // Example: with showGoToDownloads true and the user signed in but no stored downloads,
        // only Try again appears. When all three conditions hold, a Go to downloads button
        // reporting 29 is added.
        if (shouldGoToDownloads(showGoToDownloads)) {
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                    .resultCode(29).label(resources.getString(R.string.goToDownloads)).build());
        }

        showDialog(-1, AlertType.ERROR, resources.getString(requestResultCode), description, 1,
                GENERIC_ERROR_DIALOG_REQUEST_CODE, GENERIC_ERROR_TAG, false, true, false,
                buttons.toArray(new DialogButtonVO[buttons.size()]));
    }

    @Override
    public void showGenericErrorCodePlayback(int requestResultCode, String title, String message) {

        List<DialogButtonVO> buttons = new ArrayList<DialogButtonVO>();
        // Here requestResultCode is the Try again button's result code, and title and message are
        // literal strings. numberOfLines is 0, unlike most dialogs in this class.
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(requestResultCode)
                .label(resources.getString(R.string.tryAgain)).build());

    showDialog(-1, AlertType.ERROR, title, message, 0, PLAYBACK_ERROR_DIALOG_REQUEST_CODE,
                PLAYBACK_ERROR_TAG, false, true, false, buttons.toArray(new DialogButtonVO[buttons.size()]));
    }

    @Override
    public void showDeviceManagementPopup(DeviceStatusDto deviceStatusDto, int requestCode){

        // requestCode drives three things: the message text, the button set and the dialog's
        // request code. Any code other than 15, 16 or 17 yields an empty message and no buttons.
        showDialog(-1, AlertType.ERROR, resources.getString(R.string.deviceLimitReached),
                getDeviceStatusMessage(deviceStatusDto, requestCode), 1,
                requestCode, DEVICE_LIMIT_DIALOG_TAG, false, true, false,
                getDeviceStatusDialogButtonVOs(requestCode));
    }

    @Override
    public void showScreenMirroringRestrictionError() {
        // No result code is set on the OK button, so it reports the builder's default. The dialog
        // shares PLAYBACK_ERROR_TAG with the playback errors but has its own request code, 49.
        DialogButtonVO btnOk = DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .label(resources.getString(R.string.txtOk)).build();
        showDialog(-1, AlertType.ERROR,
                resources.getString(R.string.errorHdmiRestrictionTitle),
                resources.getString(R.string.errorHdmiRestrictionBody),
                Activity.RESULT_CANCELED, SCREEN_MIRROR_RESTRICTION_DIALOG_REQUEST_CODE, PLAYBACK_ERROR_TAG,
                false, true, false, btnOk);
    }

    @Override
    public void showRestrictedAppsInstalledError() {
        DialogButtonVO btnOk = DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .label(resources.getString(R.string.txtOk)).build();
        // Same layout as the screen-mirroring error, but it uses
        // PLAYBACK_ERROR_DIALOG_REQUEST_CODE. Its result therefore arrives under the same request
        // code as showGenericErrorCodePlayback.
        showDialog(-1, AlertType.ERROR,
                resources.getString(R.string.errorRestrictedAppsInstalledTitle),
                resources.getString(R.string.errorRestrictedAppsInstalledBody),
                Activity.RESULT_CANCELED, PLAYBACK_ERROR_DIALOG_REQUEST_CODE, PLAYBACK_ERROR_TAG,
                false, true, false, btnOk);
    }

    @Override
    public void showDownloadOptionsDialog(double hdSizeValue, double sdSizeValue) {
        List<DialogButtonVO> buttons = new ArrayList<DialogButtonVO>();

        // A quality gets a button only when its size is positive; HD (44) comes before SD (43). If
        // both sizes are zero or negative, the dialog has no buttons at all.
        if (hdSizeValue > 0) {
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                    .resultCode(44)
                    .label(resources.getString(R.string.downloadHd, MemorySizeFormatter.formatSize(hdSizeValue))).build());
        }

        if (sdSizeValue > 0) {
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                    .resultCode(43)
                    .label(resources.getString(R.string.downloadSd, MemorySizeFormatter.formatSize(sdSizeValue))).build());
        }

        showDialog(-1, AlertType.INFO, resources.getString(R.string.downloadOptions), "", 1,
                SHOW_DOWNLOAD_OPTIONS_REQUEST_CODE, SHOW_DOWNLOAD_OPTIONS_REQUEST_TAG, false, true,false,
                buttons.toArray(new DialogButtonVO[buttons.size()]));
    }

    @Override
    public void showNotEnoughSpaceOnCurrentStoragePopup(boolean currentStorageIsExternal) {
        List<DialogButtonVO> buttons = new ArrayList<DialogButtonVO>();
        String description = resources.getString(R.string.notEnoughSpaceOnCurrentStorage);


        // The primary button reports 46, the same number as this dialog's request code. Cancel
        // reports 2.
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .resultCode(NOT_ENOUGH_MEMORY_STORAGE_REQUEST_CODE).label(resources.getString(R.string.goToStreamingDownloads)).build());

        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().resultCode(2)
                .label(resources.getString(R.string.cancel)).build());

        // Only the title depends on currentStorageIsExternal; the description is the same for both
        // storages.
        showDialog(-1, AlertType.ERROR,
                resources.getString(currentStorageIsExternal ? R.string.notEnoughSpaceTitleExternal : R.string.notEnoughSpaceTitleInternal),
                description,
                1, NOT_ENOUGH_MEMORY_STORAGE_REQUEST_CODE, NOT_ENOUGH_MEMORY_STORAGE_TAG, false, true,false,
                buttons.toArray(new DialogButtonVO[buttons.size()]));
    }

    @Override
    public void showNotEnoughSpaceForDownloadPopup(boolean hasDownloads, double externalStorageLeftSpaceInMegabites) {
        List<DialogButtonVO> buttons = new ArrayList<DialogButtonVO>();
        String description;
        // When downloads exist, the user gets Go to downloads (29) or Cancel (2); otherwise a
        // single OK reports 2. Both branches format the remaining space with MemorySizeFormatter
        // into the description.
        if (hasDownloads) {
            description = resources.getString(R.string.notEnoughSpaceWithDownloads, MemorySizeFormatter.formatSize(externalStorageLeftSpaceInMegabites));

            buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                    .resultCode(29).label(resources.getString(R.string.goToDownloads)).build());

            buttons.add(DialogButtonVO.Builder.aDialogButtonVO().resultCode(2)
                    .label(resources.getString(R.string.cancel)).build());

        } else {
            description = resources.getString(R.string.notEnoughSpaceNoDownloads, MemorySizeFormatter.formatSize(externalStorageLeftSpaceInMegabites));
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(2)
                    .label(resources.getString(R.string.txtOk)).build());
        }

        showDialog(-1, AlertType.ERROR, resources.getString(R.string.bothStorageFull),
                description, 1, NOT_ENOUGH_MEMORY_REQUEST_CODE, NOT_ENOUGH_MEMORY_TAG, false, true,false,
                buttons.toArray(new DialogButtonVO[buttons.size()]));
    }

    @Override
    public void showNotEnoughSpacePopup() {
        List<DialogButtonVO> buttons = new ArrayList<DialogButtonVO>();
        String description = resources.getString(R.string.notEnoughSpaceToStreaming);
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .resultCode(2).label(resources.getString(R.string.txtOk)).build());
        // Shares request code 37 and NOT_ENOUGH_MEMORY_TAG with
        // showNotEnoughSpaceForDownloadPopup, so the results of both dialogs arrive under the same
        // code.
        showDialog(-1, AlertType.ERROR, resources.getString(R.string.bothStorageFull),
                description,
                1, NOT_ENOUGH_MEMORY_REQUEST_CODE, NOT_ENOUGH_MEMORY_TAG, false, true,false,
                buttons.toArray(new DialogButtonVO[buttons.size()]));
    }

    @Override
    public void showInvalidSTBPopup() {
        // Shares request code and tag with showInvalidSTBPopupForAccount; the two differ only in
        // description text and buttons.
        DialogButtonVO btnOk = DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .label(resources.getString(R.string.txtOk)).build();
        showDialog(-1, AlertType.ERROR,
                resources.getString(R.string.errorInvalidStbTitle),
                resources.getString(R.string.errorInvalidStbForAccount),
                Activity.RESULT_CANCELED, INVALID_STB_REQUEST_CODE, INVALID_STB_REQUEST_TAG,
                false, true,false, btnOk);
    }

    @Override
    public void showInvalidSTBPopupForAccount() {
        List<DialogButtonVO> buttons = new ArrayList<DialogButtonVO>();

        // The FAQ button's result code is PENDING_ACTIONS_REQUEST_CODE, 33. The secondary OK
        // button sets no result code.
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .resultCode(PENDING_ACTIONS_REQUEST_CODE).label(resources.getString(R.string.goToFaqs)).build());

        buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                .label(resources.getString(R.string.txtOk)).build());

        showDialog(-1, AlertType.ERROR,
                resources.getString(R.string.errorInvalidStbTitle),
                resources.getString(R.string.errorInvalidStb),
                Activity.RESULT_CANCELED, INVALID_STB_REQUEST_CODE, INVALID_STB_REQUEST_TAG,
                false, true,false, buttons.toArray(new DialogButtonVO[buttons.size()]));
    }

    @Override
    public void showPendingActionsPopup() {
        DialogButtonVO btnOk = DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .label(resources.getString(R.string.txtOk)).build();
        showDialog(-1, AlertType.INFO,
                resources.getString(R.string.errorPendingActionsTitle),
                resources.getString(R.string.errorPending),
                Activity.RESULT_CANCELED, PENDING_ACTIONS_REQUEST_CODE, PENDING_ACTIONS_REQUEST_TAG,
                false, true,false, btnOk);
    }

    @Override
    public void showDownloadAndStreamPopup() {
        // Continue reports 32. Unlike most dialogs in this class, this one is cancelable.
        DialogButtonVO btnContinue = DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .resultCode(32)
                .label(resources.getString(R.string.continueButton)).build();
        showDialog(-1, AlertType.INFO, resources.getString(R.string.warningTitleGeneric),
                resources.getString(R.string.streamingWhileDownloading),
                1, STREAM_WHILE_DOWNLOAD_DIALOG_REQUEST_CODE, STREAM_WHILE_DOWNLOAD_DIALOG_TAG, true,
                true,false, btnContinue);
    }

    @Override
    public void showAppUpdateNeededPopup() {
        // Neither cancelable nor forced latest; Update, reporting 42, is its only button.
        DialogButtonVO btnUpdate = DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .resultCode(42)
                .label(resources.getString(R.string.updateApp)).build();
        showDialog(-1, AlertType.INFO, resources.getString(R.string.forcedUpdateAppTitle),
                resources.getString(R.string.appUpdateNeededDescription),
                1, APP_UPDATE_DIALOG_REQUEST_CODE, APP_UPDATE_DIALOG_TAG, false, false,false, btnUpdate);
    }

    @Override
    public void showAuthenticationErrorPopup(String title, String description) {
        // Title and description come straight from the caller. The single Retry button reports 14.
        showDialog(-1, AlertType.ERROR, title, description,
                1, AUTHENTICATION_ERROR_DIALOG_REQUEST_CODE, AUTHENTICATION_ERROR_DIALOG_REQUEST_TAG, false, true,false,
                DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(14).label(resources.getString(R.string.errorRetry)).build());
    }

    @Override
    public void showSDCardDetected(Bundle args) {
        List<DialogButtonVO> buttons = new ArrayList<DialogButtonVO>();

        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                .resultCode(NOT_ENOUGH_MEMORY_STORAGE_REQUEST_CODE).label(resources.getString(R.string.goToStreamingDownloads)).build());

        // The secondary action reports 0. This is the only dialog in this class that forwards
        // extra arguments; it is not cancelable and not forced latest.
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().resultCode(0).label(resources.getString(R.string.sdCardDetectedSecondaryAction)).build());

        showDialog(-1, AlertType.ERROR,  resources.getString(R.string.sdCardDetectedTitle), resources.getString(R.string.sdCardDetected),
                1, SD_CARD_DETECTED_REQUEST_CODE, SD_CARD_DETECTED_TAG, false, false, true,
                args, buttons.toArray(new DialogButtonVO[buttons.size()]));
    }

    /**
     * Maps a device-limit request code to its buttons. Codes 15 and 17 get OK reporting 31, code
     * 16 gets Continue reporting 32, and any other code gets an empty array.
     */
    private DialogButtonVO[] getDeviceStatusDialogButtonVOs (int requestCode){

        List<DialogButtonVO> buttonList = new ArrayList<>();

        switch (requestCode) {

            case DEVICE_LIMIT_ON_PLAYBACK_REQUEST_CODE:
            case DEVICE_LIMIT_ON_DOWNLOAD_REQUEST_CODE:

                DialogButtonVO buttonOk = DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                        .resultCode(31)
                        .label(resources.getString(R.string.txtOk)).build();

                buttonList.add(buttonOk);
                break;
            case DEVICE_LIMIT_ON_PURCHASE_REQUEST_CODE:

                DialogButtonVO buttonContinue = DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                        .resultCode(32)
                        .label(resources.getString(R.string.continueButton)).build();

                buttonList.add(buttonContinue);
                break;
        }

        return buttonList.toArray(new DialogButtonVO[buttonList.size()]);
    }

    private String getDeviceStatusMessage(DeviceStatusDto deviceStatusDto, int requestCode) {
        // Reads the account_type preference with a null default; only the SECONDARY account type
        // changes the wording below.
        UserAccountType accountType = UserAccountType.toUserAccountType(skyPreferences.getString("account_type", null));
        boolean secondaryUser = accountType == UserAccountType.SECONDARY;
        String messageBody = "";

        switch (requestCode){
            case DEVICE_LIMIT_ON_PLAYBACK_REQUEST_CODE:

                // Secondary users get a fixed text, and deviceStatusDto is not read in this
                // branch.
                if(secondaryUser) {

                    messageBody = resources.getString(R.string.deviceLimitReachedOnWatchedTxtSecondaryUser);

                } else if (deviceStatusDto.getContent().getRemainingDeviceChanges() == 0) {

                    // With zero changes left, the next free slot is parsed with
                    // NEXT_FREE_SLOT_DATE_FORMAT and reformatted with DEVICE_STATUS_DATE_FORMAT.
                    // Any exception, such as a mismatched or null slot string, is swallowed and
                    // the message stays empty.
                    try {
                        Date d = new SimpleDateFormat(NEXT_FREE_SLOT_DATE_FORMAT, LocaleUtils.APP_LOCALE)
                                .parse(deviceStatusDto.getContent().getNextFreeSlot());

                        String dateString = new SimpleDateFormat(DEVICE_STATUS_DATE_FORMAT, LocaleUtils.APP_LOCALE).format(d);

                        messageBody = resources.getString(R.string.deviceLimitReachedOnWatchedTxtChangesUnavail,
                                dateString);
                    } catch (Exception ignore) {
                    }



                } else if (deviceStatusDto.getContent().getRemainingDeviceChanges() > 0) {

                    // A negative change count matches none of the three branches and leaves the
                    // message empty.
                    messageBody = resources.getString(R.string.deviceLimitReachedOnWatchedTxtChangesAvail,
                            deviceStatusDto.getContent().getRemainingDeviceChanges());
                }
                break;

            case DEVICE_LIMIT_ON_PURCHASE_REQUEST_CODE:

                // Purchase uses one fixed text, regardless of account type or remaining changes.
                messageBody = resources.getString(R.string.deviceLimitReachedWarningTxtOnPurchase);
                break;

            case DEVICE_LIMIT_ON_DOWNLOAD_REQUEST_CODE:

                if(secondaryUser) {

                    // Unlike the playback text, the secondary-user download text is formatted with
                    // the remaining change count.
                    messageBody = resources.getString(R.string.deviceLimitReachedOnDownloadTxtSecondaryUser,
                            deviceStatusDto.getContent().getRemainingDeviceChanges());

                } else if (deviceStatusDto.getContent().getRemainingDeviceChanges() == 0) {

                    // Same parse-and-reformat as the playback branch, with the same silent
                    // fallback to an empty message.
                    try {
                        Date d = new SimpleDateFormat(NEXT_FREE_SLOT_DATE_FORMAT, LocaleUtils.APP_LOCALE)
                                .parse(deviceStatusDto.getContent().getNextFreeSlot());

                        String dateString = new SimpleDateFormat(DEVICE_STATUS_DATE_FORMAT, LocaleUtils.APP_LOCALE).format(d);

                        messageBody = resources.getString(R.string.deviceLimitReachedOnDownloadTxtChangesUnavail,
                                dateString);
                    } catch (Exception ignore) {
                    }

                } else if (deviceStatusDto.getContent().getRemainingDeviceChanges() > 0) {

                    messageBody = resources.getString(R.string.deviceLimitReachedOnDownloadTxtChangesAvail,
                            deviceStatusDto.getContent().getRemainingDeviceChanges());
                }

                break;
        }

        // Empty whenever no branch set a text, including for an unknown request code.
        return messageBody;
    }

    private boolean shouldGoToDownloads(boolean showGoToDownloads) {
        // The && short-circuits, so the account manager and repository are queried only when the
        // caller asked for the button.
        return showGoToDownloads && skyAccountManager.isSignedIn() && downloadsRepository.hasDownloads();
    }
}
