/*
 * Shows the user's downloaded titles in a My Library pager tab, reading them from the downloads
 * repository and handing a sorted list to the indicator view. refreshData builds that list:
 * filterDownloads collapses boxset episodes to one row per entitlement asset ID and reports
 * downloads that lack an entitlement, downloadExcludeIds finds stored downloads that no row
 * covers, and the rows are sorted before display. A long press opens a DownloadPopupController,
 * and the chosen button returns through downloadPopupCallback into handleContextMenuResultCode,
 * which plays, pauses, resumes, deletes or re-downloads selectedDownload. Dialogs started for a
 * result report back through onActivityResult or onAlertDialogResult, and user actions are
 * reported through doAnalytics. selectedDownload is the state these paths share, and it is kept
 * across saved instance state.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.MainChromeCastApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.Download.DownloadPopupController;
import com.welravel.skystore.core.controller.ErrorMessageType;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RateAppController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.error.ErrorHandler;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.controller.listener.OnBackPressedListener;
import com.welravel.skystore.core.controller.listener.OnContentLoadListener;
import com.welravel.skystore.core.controller.listener.OnMyLibraryEventListener;
import com.welravel.skystore.core.controller.listener.OnSubMenuEventListener;
import com.welravel.skystore.core.controller.service.DrmDownloadService;
import com.welravel.skystore.core.controller.task.DRMLicensesUpdaterTask;
import com.welravel.skystore.core.controller.task.EntitlementsSyncTask;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.checker.ExpiredChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.dialogbutton.DialogButtonProvider;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.core.model.vo.client.enumeration.MyLibraryTab;
import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.ErrorHandlerModule;
import com.welravel.skystore.core.module.controller.RateAppControllerModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.DialogButtonProviderModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.checker.ExpiredCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.util.LocalizationLabels;
import com.welravel.skystore.core.util.MyLibraryUtils;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.core.view.indicator.MyLibraryIndicator;
import com.welravel.skystore.core.view.indicator.submenu.SkyPageChangeListener;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the list events, pager visibility hooks, back handling, alert results and popup
 * callback, so the indicator, dialogs and popup all call straight back into this fragment.
 */
public class MyLibraryDownloadFragment extends BaseFragment implements OnMyLibraryEventListener, SkyPageChangeListener, OnBackPressedListener, AlertDialogResultListener, DownloadPopupController.DownloadPopUpCallbackInterface {

    private static final String TAG = "com.welravel.skystore.core.controller.fragment.MyLibraryDownloadFragment";
    private static final String PARAM_MENU_ITEM = "menuItem";
    private static final String PARAM_TITLE = "title";
    /**
     * Bundle key under which selectedDownload is written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String PARAM_SELECTED_ITEM_SAVED = "savedItem";
    /**
     * Fragment manager tag that onContextMenuRequested checks before opening a menu, and that
     * onResume uses to find a leftover context menu dialog and dismiss it.
     */
    private static final String CONTEXT_MENU_TAG = "CONTEXT_MENU";
    /**
     * Intent extra that carries the whole DrmDownload to the programme details screen opened by
     * pdp.
     */
    public static final String PDP_VIDEO_FALLBACK_PARAM = "pdpVideoFallback";
    /**
     * Local broadcast action that makes this fragment rebuild its list: any sender that broadcasts
     * it through LocalBroadcastManager triggers refreshData while the receiver is registered.
     */
    public static final String UPDATE_TAB_DOWNLOADS = "updateTabDownloads";
    private final MyLibraryUtils myLibraryUtils;
    private final MyLibraryIndicator indicator;
    private final Toaster toaster;
    private final ErrorHandler errorHandler;
    /**
     * Builds the context menu buttons for a download that has not expired; it is called with the
     * download and an empty string.
     */
    private final DialogButtonProvider<DrmDownload, String> downloadsTabP3ButtonProvider;
    private final ExpiredChecker licenseExpiredChecker;
    /**
     * Builds the context menu for an expired download; it takes no inputs, so both arguments are
     * passed as null.
     */
    private final DialogButtonProvider<Void, Void> expiredProvider;
    private final ConnectivityChecker connectivityChecker;
    private final DialogHelper dialogHelper;
    private final AnalyticsContext analyticsContext;
    private final DownloadsRepository downloadsRepository;
    private final SkyPreferences skyPreferences;
    private final RateAppController rateAppController;
    private final SkyAccountManager skyAccountManager;

    /**
     * Tab cached by getTab from the menu item argument; null until first asked.
     */
    private MyLibraryTab tab = null;
    private OnSubMenuEventListener subMenuListener;
    /**
     * Starts as the NO_OP listener, so onCreateView can call it even when the host activity does
     * not implement the interface.
     */
    private OnContentLoadListener onContentLoadListener = OnContentLoadListener.NO_OP;

    /**
     * The download that the last context menu, and any dialog opened from it, acts on. Most result
     * handlers dereference it, so they rely on onContextMenuRequested having set it or on its
     * restore from saved state.
     */
    private DrmDownload selectedDownload;
    /**
     * Popup for the current context menu, kept so that a configuration change can dismiss it.
     */
    private DownloadPopupController popupWindowClass;

    /**
     * When true, the next onResume looks for a visible context menu dialog, dismisses it and then
     * resets the flag.
     */
    private boolean clearContextDialogPostResume = false;

    /**
     * Rebuilds the list when a DRM license compromised or restored broadcast arrives, or an
     * UPDATE_TAB_DOWNLOADS broadcast. One receiver instance is registered for all three actions,
     * so a single unregister call removes it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * Takes every collaborator as a parameter so each one can be supplied directly; the
     * no-argument constructor passes in the module defaults.
     */
    public MyLibraryDownloadFragment(MyLibraryUtils myLibraryUtils, MyLibraryIndicator indicator, DialogHelper dialogHelper, Toaster toaster, ErrorHandler errorHandler, DialogButtonProvider<DrmDownload, String> downloadsTabP3ButtonProvider, ExpiredChecker licenseExpiredChecker, DialogButtonProvider<Void, Void> expiredProvider, ConnectivityChecker connectivityChecker, DownloadsRepository downloadsRepository, AnalyticsContext analyticsContext, SkyPreferences skyPreferences, RateAppController rateAppController, SkyAccountManager skyAccountManager) {
        this.myLibraryUtils = myLibraryUtils;
        this.indicator = indicator;
        this.toaster = toaster;
        this.errorHandler = errorHandler;
        this.downloadsTabP3ButtonProvider = downloadsTabP3ButtonProvider;
        this.licenseExpiredChecker = licenseExpiredChecker;
        this.expiredProvider = expiredProvider;
        this.connectivityChecker = connectivityChecker;
        this.dialogHelper = dialogHelper;
        this.analyticsContext = analyticsContext;
        this.downloadsRepository = downloadsRepository;
        this.skyPreferences = skyPreferences;
        this.rateAppController = rateAppController;
        this.skyAccountManager = skyAccountManager;
    }

    /**
     * No-argument constructor used when the framework recreates the fragment; it wires in the
     * module defaults. The indicator comes from its own MyLibraryUtils instance, separate from the
     * one stored in myLibraryUtils.
     */
    public MyLibraryDownloadFragment() {
        this(new MyLibraryUtils(), new MyLibraryUtils().myLibraryDownloadsIndicator(), DialogHelperModule.skyDialogHelper(), ToasterModule.skyToaster(), ErrorHandlerModule.errorHandler(53), DialogButtonProviderModule.downloadsTabP3ContextMenuButtonBuilder(), ExpiredCheckerModule.licenseExpiredChecker(), DialogButtonProviderModule.myLibraryExpiredMenuBuilder(), ConnectivityCheckerModule.androidConnectivityChecker(), DownloadsRepositoryModule.downloadsRepository(), AnalyticsModule.analytics(), SkyPreferencesModule.skyPreferences(), RateAppControllerModule.skyRateAppController(), AccountManagerModule.skyAccountManager());
    }

    /**
     * Stores the menu item and tab title as arguments, because getTab and onVisibleInPager read
     * the menu item back from them. A fragment built any other way has no such argument.
     */
    public static Fragment newInstance(MenuItemVO home, String tabName) {
        Fragment fragment = new MyLibraryDownloadFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(PARAM_MENU_ITEM, home);
        arguments.putString(PARAM_TITLE, tabName);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both listeners are optional casts of the host activity. subMenuListener stays null if
        // the activity does not implement it, while onContentLoadListener keeps its no-op default.
        if (activity instanceof OnSubMenuEventListener)
            subMenuListener = (OnSubMenuEventListener) activity;

        if (activity instanceof OnContentLoadListener)
            onContentLoadListener = (OnContentLoadListener) activity;

        // The receiver is registered on attach so broadcasts can rebuild the list; onDestroyView
        // removes it again.
        registerDrmLicensesListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (clearContextDialogPostResume) {
            //Dismiss a context menu dialog that could not be dismissed while the state was saved
            DialogFragment oldFragment = (DialogFragment) getFragmentManager().findFragmentByTag(CONTEXT_MENU_TAG);
            if (oldFragment != null && oldFragment.isVisible()) {
                // dismissAllowingStateLoss is used so the dismissal is not refused because state
                // was saved earlier, which a plain dismiss could do.
                oldFragment.dismissAllowingStateLoss();
            }
            clearContextDialogPostResume = false;
        }

        // The indicator is notified on every resume, even for a signed-out user whose list is not
        // rebuilt.
        indicator.notifyDataSetChanged();
        //Only refresh the downloads when a user is signed in
        if (skyAccountManager.isSignedIn()) {
            refreshData();
        }
        // Hands this fragment to the host so the host can refresh its sub menu on each resume.
        subMenuListener.refreshSubMenu(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The open popup is dismissed before the indicator handles the new configuration, so it is
        // not left over the changed layout.
        if (popupWindowClass != null) {
            popupWindowClass.dismissPopUp();
        }
        indicator.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Errors raised through errorHandler are shown as toasts tied to this fragment.
        errorHandler.initialize(this, ErrorMessageType.Toast);
        // The host is told that content loaded before the view is inflated; when no activity
        // listener was found, this reaches the no-op listener.
        onContentLoadListener.onContentLoaded();
        View view = inflater.inflate(myLibraryUtils.getMyLibraryDownloadsLayoutId(), container, false);
        indicator.initialize(view, this);
        // Progress is shown as soon as the indicator binds to the new view; the list data only
        // arrives later, from refreshData in onResume or onVisibleInPager.
        indicator.showProgress();
        // On recreation selectedDownload is restored, so dialog results delivered after the
        // fragment comes back still find the download they refer to.
        if (savedInstanceState != null) {
            selectedDownload = savedInstanceState.getParcelable(PARAM_SELECTED_ITEM_SAVED);
        }
        dialogHelper.initialize(this);
        rateAppController.initialize(getActivityOverride());

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pending error work is cancelled and the receiver removed together with the view, so no
        // broadcast can trigger refreshData once the view is gone.
        errorHandler.cancelAll();
        unregisterDrmLicensesListener();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // selectedDownload is stored even when it is null, which is the case when no context menu
        // was opened.
        outState.putParcelable(PARAM_SELECTED_ITEM_SAVED, selectedDownload);
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps the content type of the menu item argument to a tab on first use and caches the result.
     * It fails with a NullPointerException when the arguments or the menu item are missing, so it
     * depends on newInstance having stored them.
     */
    private MyLibraryTab getTab() {
        if (tab == null)
            tab = MyLibraryTab.fromContentType(((MenuItemVO) (getArguments().getParcelable(PARAM_MENU_ITEM))).getContentType());

        return tab;
    }


    /**
     * Sorts in place by ascending creation time, oldest first; for example, times 300, 100, 200
     * become 100, 200, 300. A pair that includes a null element compares as equal.
     */
    private void sortDownloadsByCreationTime(List<DrmDownload> downloads) {
        Collections.sort(downloads, (drmDownload, drmDownload2) -> {
            if (drmDownload != null && drmDownload2 != null) {
                return Long.valueOf(drmDownload.getCreationTime()).compareTo(drmDownload2.getCreationTime());
            }

            return 0;
        });
    }

    private void refreshData() {
        final Map<String, DrmDownload> allDownloads = new HashMap<>();
        //Will look through all the download items and filter for any boxsets, so each show under the boxset is displayed as one boxset click option not multiple show options
        final boolean hasMissingEntitlements = filterDownloads(allDownloads);
        if (hasMissingEntitlements) {
            // Downloads without an entitlement were left out of the list. An entitlement sync is
            // started on a parallel executor, and this method does not wait for it.
            ThreadUtils.parallelExecute(EntitlementsSyncTask.class);
        }
        //Collect the downloads in the DB that are not displayed
        final List<String> assetIdsToDelete = this.downloadExcludeIds(allDownloads);
        // Only a true or false flag reaches the indicator; no IDs are deleted here.
        boolean hasDownloadsToRemove = false;
        if (assetIdsToDelete != null && !assetIdsToDelete.isEmpty()) {
            hasDownloadsToRemove = true;
        }

        // The map values come back in hash order, so they are sorted by creation time again before
        // display.
        List<DrmDownload> sortedDownloads = new ArrayList<>(allDownloads.values());
        sortDownloadsByCreationTime(sortedDownloads);
        indicator.setData(sortedDownloads, hasDownloadsToRemove);
    }

    /**
     * private method to filter out the downloads for showing on UI;
     * returns whether any download has no entitlement
     */
    private boolean filterDownloads(Map<String, DrmDownload> allDownloads) {
        boolean hasMissingEntitlements = false;

        Map<String, DrmDownload> mapDownloads = downloadsRepository.getAllDownloads();
        List<DrmDownload> downloads = new ArrayList<>(mapDownloads.values());
        // Oldest first matters for boxsets: the first episode seen for an asset ID claims the row,
        // so the oldest episode stands for the boxset.
        sortDownloadsByCreationTime(downloads);
        for (DrmDownload drmDownload : downloads) {
            Entitlement entitlement = drmDownload.getEntitlement();
            if (entitlement != null) {
                String assetId = entitlement.getAssetId();
                // A boxset episode is added only if its asset ID has no row yet, while a
                // standalone download overwrites any earlier entry with the same asset ID, so the
                // newest one wins. For example, two boxset episodes created at 10 and 20 under
                // asset B give one row, holding the one from 10.
                if (drmDownload.belongsToABoxset()) {
                    if (!allDownloads.containsKey(assetId)) {
                        allDownloads.put(assetId, drmDownload);
                    }
                } else {
                    allDownloads.put(assetId, drmDownload);
                }
            } else {
                // A download without an entitlement is never shown; the returned flag makes
                // refreshData start an entitlement sync.
                hasMissingEntitlements = true;
            }
        }
        return hasMissingEntitlements;
    }

    /**
     * Filters the downloads list supplied against what we have displayed on-screen, returns a list of the IDs
     */
    private List<String> downloadExcludeIds(Map<String, DrmDownload> allDownloads) {
        List<String> assetIdsToDelete = new ArrayList<>();

        // Reads the repository again instead of reusing the snapshot that filterDownloads sorted;
        // a null map gives an empty result.
        Map<String, DrmDownload> mapDownloads = downloadsRepository.getAllDownloads();
        if (mapDownloads != null) {
            for (Map.Entry<String, DrmDownload> entry : mapDownloads.entrySet()) {

                String keyId = entry.getValue().getId();
                String boxSetId = entry.getValue().getBoxSetAssetId();

                //An entry is excluded when neither its own ID nor its boxset ID is displayed
                boolean deleteThisItem = (!allDownloads.containsKey(keyId) && !allDownloads.containsKey(boxSetId));
                // Only downloads whose files are reachable are collected. Unreachable ones, which
                // the log message ties to a missing SD card, are only logged and come up again on
                // the next refresh.
                boolean physicallyAvailable = entry.getValue().isPhysicallyAvailable();
                if (deleteThisItem && physicallyAvailable) {
                    Log.d(TAG, String.format("Found download to remove (%s:%s:%s) : Result : Prepared for deletion", entry.getKey(), entry.getValue().getBoxsetTitle(), entry.getValue().getTitle()));
                    // The repository map key is collected, not the download ID that the coverage
                    // check used.
                    assetIdsToDelete.add(entry.getKey());
                } else if (deleteThisItem && !physicallyAvailable) {
                    Log.d(TAG, String.format("Found download to remove (%s:%s:%s) : Result : Deletion is not possible (SD Card not present). Ignored for the time being", entry.getKey(), entry.getValue().getBoxsetTitle(), entry.getValue().getTitle()));
                }
            }
        }
        return assetIdsToDelete;
    }

    @Override
    public void onDeleteRequested() {
        // With rows checked, the archive dialog opens with their count, and its result returns to
        // onActivityResult under DELETE_DIALOG_REQUEST_CODE, where result 8 runs the deletion.
        // With nothing checked, only a toast is shown.
        if (indicator.getCheckedItemsIds().size() > 0)
            dispatchDeleteOrArchiveDialog(R.string.archiveDialogTitle, R.string.archiveDialogBody, R.string.archive, R.string.cancel, indicator.getCheckedItemsIds().size());
        else
            toaster.toastMessage(R.string.selectSomethingFirst);
    }

    @Override
    public void onEditModeRequested(boolean isEditable) {
        indicator.setEditMode(isEditable);
    }

    @Override
    public void onContextMenuRequested(DrmDownload drmDownload, View v) {

        //No fragment transaction can be executed once the instance state has been saved
        if (!onSaveInstanceCalled && getFragmentManagerOverride().findFragmentByTag(CONTEXT_MENU_TAG) == null) {
            Intent intent = new Intent();

            ArrayList<DialogButtonVO> dialogButtonVOs;

            // An expired download that has an expiry gets the expired menu and an empty intent.
            // Any other download gets the normal menu and its entitlement asset ID as the assetId
            // extra, which needs a non-null entitlement.
            if (drmDownload.hasExpiry() && drmDownload.isExpired()) {
                dialogButtonVOs = expiredProvider.dialogButtonsFor(null, null);
            } else {
                dialogButtonVOs = downloadsTabP3ButtonProvider.dialogButtonsFor(drmDownload, "");
                String downloadID = drmDownload.getEntitlement().getAssetId();
                intent.putExtra("assetId", downloadID);
            }

            // The popup gets the buttons and the intent, and the user's choice arrives in
            // downloadPopupCallback, which acts on the selectedDownload set just below.
            popupWindowClass = new DownloadPopupController(v, getActivity(), dialogButtonVOs, intent);
            popupWindowClass.registerCallback(this);
            selectedDownload = drmDownload;
        }
    }

    @Override
    public void onDiscoverMoreClicked() {
        // Leaves the library for the browse screen on Home content.
        startActivity(BrowseActivity.getBrowseIntent(getActivityOverride(), ContentType.Home, -1));
    }

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean cancelled, Bundle additionalData) {
        // Request 12 with result 8 returns to the downloads tab. Request 13 with result 5 starts a
        // download of selectedDownload, and with result 9 opens system settings; any other result
        // for 13 is ignored. All other requests go to the error handler.
        if (requestCode == 12 && resultCode == 8) {
            goToTab(MyLibraryTab.DOWNLOADS);
        } else if (requestCode == 13 && resultCode == 5) {
            beginDownloadProcess();
        } else if (requestCode == 13) {
            if (resultCode == 9) {
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                // NEW_TASK starts the settings screen in its own task.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
            }
        } else {
            errorHandler.handleAlertDialogResult(requestCode, resultCode, cancelled);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestCodes.STB_REQUEST_CODE:
                // -1 is Activity.RESULT_OK, which confirms the send-to-box request; result 30 is
                // reported through the error handler as a toast.
                if (resultCode == -1)
                    toaster.toastSuccessMessage(R.string.stbRequestSent);
                else if (resultCode == 30)
                    errorHandler.handleError(26, ErrorMessageType.Toast);
                break;
            case RequestCodes.PLAYBACK_REQUEST_CODE:
            case RequestCodes.DOWNLOAD_REQUEST_CODE:
                // Coming back from playback or download preparation rebuilds the list and runs the
                // rate-app controller's validate step.
                refreshData();
                rateAppController.validate();
                break;
            case RequestCodes.DELETE_DIALOG_REQUEST_CODE:
                //Confirmed archive of the checked items, or of the selected download when nothing is checked
                if (resultCode == 8) {
                    // Checked rows come first and are archived with analytics code 8. With none
                    // checked, only the selected download is deleted with code 4, which
                    // doAnalytics reports as archive or download cancel depending on its state.
                    // Result 2, the negative button, just leaves edit mode.
                    if (indicator.getCheckedItemsIds() != null && indicator.getCheckedItemsIds().size() > 0) {
                        handleDeleteClicked(indicator.getCheckedItemsIds(), 8, false);
                    } else if (selectedDownload != null) {
                        handleDeleteClicked(Collections.singletonList(selectedDownload.getId()), 4, false);
                    }
                } else if (resultCode == 2) {
                    indicator.setEditMode(false);
                }
                break;
            case RequestCodes.DOWNLOAD_ON_3G_DIALOG_REQUEST_CODE:
                //Download over mobile data confirmed
                if (resultCode == 81) {
                    // 81 is the Yes button of the mobile data dialog; the resume is sent with the
                    // extra true flag, the same call that the popup's result 81 makes.
                    doAnalytics(resultCode, selectedDownload.getEntitlement().getAssetId());
                    DrmDownloadService.startService(getActivityOverride(), NavigationController.getDrmDownloadServiceIntent(getActivityOverride(), DrmDownloadServiceCommand.RESUME, true, new String[]{selectedDownload.getId()}));
                }
                break;
        }
    }


    private void registerDrmLicensesListener() {
        // Both DRM license actions share one filter, and the refresh action gets a second
        // registration of the same receiver.
        IntentFilter intentFilter = new IntentFilter(DRMLicensesUpdaterTask.DRM_LICENSES_COMPROMISED);
        intentFilter.addAction(DRMLicensesUpdaterTask.DRM_LICENSES_RESTORED);
        LocalBroadcastManager.getInstance(getActivityOverride()).registerReceiver(broadcastReceiver, intentFilter);
        //Update when the downloads tab is asked to refresh
        LocalBroadcastManager.getInstance(getActivityOverride()).registerReceiver(broadcastReceiver, new IntentFilter(UPDATE_TAB_DOWNLOADS));
    }

    private void unregisterDrmLicensesListener() {
        // LocalBroadcastManager removes the receiver from every filter it was registered with, so
        // one call undoes both registrations.
        LocalBroadcastManager.getInstance(getActivityOverride()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Shared by the archive confirmation and the re-download path. It shows progress, leaves edit
     * mode on the downloads tab, asks the download service to delete, reports analytics and
     * rebuilds the list. fromExpiryWindow suppresses the success toast.
     */
    private void handleDeleteClicked(List<String> idToDelete, int numDeletions, boolean fromExpiryWindow) {
        indicator.showProgress();
        indicator.setEditMode(false);
        goToTab(MyLibraryTab.DOWNLOADS);
        deleteDownloadsByIds(idToDelete);
        doAnalytics(numDeletions, idToDelete);
        indicator.collapseList();
        refreshData();

        if (!fromExpiryWindow) {
            // The toast text is put together by hand: the count, a space, the download label, then
            // "s " when there is more than one, or just " ", then the archived label. For example,
            // 3 IDs with labels X and Y give "3 Xs Y", and 1 ID gives "1 X Y".
            toaster.toastSuccessMessage(String.valueOf(idToDelete.size()) + " " + getStringOverride(R.string.download) + ((idToDelete.size() > 1) ? "s " : " ") + getStringOverride(R.string.archived));
        }
    }

    private void deleteDownloadsByIds(List<String> downloadsId) {
        // The service and its intent use the application context, not this fragment's activity.
        String[] downloadsIds = downloadsId.toArray(new String[downloadsId.size()]);
        DrmDownloadService.startService(MainAppModule.mainApp(), NavigationController.getDrmDownloadServiceIntent(MainAppModule.mainApp().getApplicationContext(), DrmDownloadServiceCommand.DELETE, downloadsIds));
    }

    /**
     * After clicking on the context menu in downloads tab, this function handles the clicked resultcode
     * this function encapsulates most of the code required to do the downloads actions
     */
    private void handleContextMenuResultCode(int resultCode, Intent data) {
        // The entitlement is converted once up front. Service commands use the download ID as
        // assetId, while analytics use the entitlement's asset ID.
        EntitlementVO entitlement = EntitlementVO.convert(selectedDownload.getEntitlement());
        String assetId = selectedDownload.getId();
        switch (resultCode) {
            case 53:
                // Result 53 needs a connection. It deletes the current download without a toast
                // and then downloads it again: when the popup passed no data, through
                // beginDownloadProcess; otherwise through download preparation with progress reset
                // to zero.
                if (!connectivityChecker.isConnected()) {
                    return;
                }
                // Read before the delete so that the old entitlement is still at hand for the new
                // download.
                final DrmDownload oldDownload = downloadsRepository.getDownloadForId(assetId);
                handleDeleteClicked(Collections.singletonList(selectedDownload.getId()), 4, true);

                if (data == null) {
                    beginDownloadProcess();
                } else {
                    Entitlement oldEntitlement = oldDownload.getEntitlement();
                    AssetPlayable playable = AssetPlayable.getAssetPlayable(oldDownload, new AssetProgress(0, 0.0F), PurchaseStatus.Purchased, "mylibrary");
                    startActivityForResult(NavigationController.getDownloadPreparationIntent(getActivityOverride(), playable, oldEntitlement), RequestCodes.DOWNLOAD_REQUEST_CODE);
                }
                break;
            case 56:
                // Asks to archive this single download; count 1 selects the singular forms in the
                // dialog.
                dispatchDeleteOrArchiveDialog(R.string.archiveDialogTitle, R.string.archiveDialogBody, R.string.archive, R.string.cancel, 1);
                break;
            case 81:
                doAnalytics(resultCode, selectedDownload.getEntitlement().getAssetId());
                // Resume with the extra true flag, as after a confirmed mobile data download.
                DrmDownloadService.startService(getActivityOverride(), NavigationController.getDrmDownloadServiceIntent(getActivityOverride(), DrmDownloadServiceCommand.RESUME, true, new String[]{assetId}));
                break;
            case 2:
                // Rebuilds the list only when the download has expired and has an expiry;
                // otherwise nothing happens.
                if (selectedDownload.isExpired() && selectedDownload.hasExpiry()) {
                    refreshData();
                }
                break;
            case 3:
                refreshData();
                break;
            case 4:
                // The cancel dialog uses Yes and No labels but shares DELETE_DIALOG_REQUEST_CODE,
                // so a Yes is handled like archiving the selected download.
                dispatchDeleteOrArchiveDialog(R.string.cancelDialogTitle, R.string.cancelDialogBody, R.string.txtYes, R.string.txtNo, 1);
                break;
            case 5:
                beginDownloadProcess();
                break;
            case 6:
                doAnalytics(resultCode, selectedDownload.getEntitlement().getAssetId());
                // Opens the send-to-box screen with the entitlement's household box URL; its
                // result returns under STB_REQUEST_CODE.
                startActivityForResult(NavigationController.getSendSTBIntent(getActivityOverride(), entitlement.getHouseholdStbsUrl()), RequestCodes.STB_REQUEST_CODE);
                break;
            case 7:
                // Opens programme details for the selected download with its endpoint, asset type
                // and catalog section.
                startActivityForResult(NavigationController.getProgrammeDetailsIntent(getActivityOverride(), selectedDownload.getPdpEndpoint(), entitlement, null, null, null, ActionBarState.PDP, selectedDownload.getAssetType(), selectedDownload.getCatalogSectionType()), RequestCodes.PDP_REQUEST_CODE);
                break;
            case 11:
                doAnalytics(resultCode, selectedDownload.getEntitlement().getAssetId());
                DrmDownloadService.startService(getActivityOverride(), NavigationController.getDrmDownloadServiceIntent(getActivityOverride(), DrmDownloadServiceCommand.PAUSE, new String[]{assetId}));
                break;
            case 12:
                // The resume goes through the mobile data check, which may ask for confirmation
                // first.
                checkMobileDataUsage(assetId, this);
                break;
            case 13:
            case 22:
                // 13 plays from the start, and 22 resumes from the progress saved in the
                // entitlement.
                startPlayback(resultCode);
                break;
            default:
                break;
        }
    }

    private void checkMobileDataUsage(final String assetId, final Fragment fragmentToBeResumed) {
        // Uses a checker fetched from the module rather than the injected one. On mobile data a
        // dialog asks first, and the resume waits for its 81 result in onActivityResult; otherwise
        // the resume starts now, without the extra flag, and analytics report code 12.
        if (ConnectivityCheckerModule.androidConnectivityChecker().isConnectedMobileData()) {
            dispatchMobileDataDownloadConfirmationDialog(fragmentToBeResumed);
        } else {
            doAnalytics(12, selectedDownload.getEntitlement().getAssetId());
            DrmDownloadService.startService(getActivityOverride(), NavigationController.getDrmDownloadServiceIntent(getActivityOverride(), DrmDownloadServiceCommand.RESUME, new String[]{assetId}));
        }
    }

    private void dispatchMobileDataDownloadConfirmationDialog(final Fragment fragmentToBeResumed) {
        SkyResources resources = MainAppModule.mainApp().getResources();

        ArrayList<DialogButtonVO> dialogButtonVOs = new ArrayList<>();
        // Both buttons are primary. Yes returns 81, which onActivityResult turns into a resume; No
        // returns 2, which that handler ignores.
        dialogButtonVOs.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(81).label(resources.getString(R.string.txtYes)).build());
        dialogButtonVOs.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(2).label(resources.getString(R.string.txtNo)).build());

        Intent stbRecommendationDialogIntent = NavigationController.getSkyGenericDialogIntent(fragmentToBeResumed.getActivity(),
                resources.getString(R.string.connectionWarning), resources.getString(R.string.confirmDownloadOver3g), AlertType.INFO, dialogButtonVOs, 0);
        // Started from the given fragment so the result comes back to that fragment's
        // onActivityResult.
        fragmentToBeResumed.startActivityForResult(stbRecommendationDialogIntent, RequestCodes.DOWNLOAD_ON_3G_DIALOG_REQUEST_CODE);
    }

    /**
     * Builds a two-button dialog whose result reaches onActivityResult under
     * DELETE_DIALOG_REQUEST_CODE: negative returns 2 and positive returns 8. count picks the
     * plural form of the title and the number text placed in the body; for example, 3 formats
     * downloadNumPlural with 3 and inserts that text into the body.
     */
    private void dispatchDeleteOrArchiveDialog(int dialogTitle, int dialogText, int positiveButtonText, int negativeButtonText, int count) {
        // The cast requires the resources returned here to be a SkyResources.
        SkyResources resources = (SkyResources) getResources();

        ArrayList<DialogButtonVO> dialogActions = new ArrayList<>();
        dialogActions.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(false).resultCode(2).label(resources.getString(negativeButtonText)).build());
        dialogActions.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(8).label(resources.getString(positiveButtonText)).build());

        String numberOfDownloads = resources.getLocalizedString(R.string.downloadNumPlural, count,
                new LocalizationLabels.Argument[]{SkyLocalization.arg(R.string.numDownloadsKey, Integer.valueOf(count))});
        Intent intent = NavigationController.getSkyGenericDialogIntent(
                getActivityOverride(),
                resources.getLocalizedString(dialogTitle, SkyLocalization.pluralArg(R.string.downloadPlural, count), new LocalizationLabels.Argument[0]),
                resources.getLocalizedString(
                        dialogText,
                        new LocalizationLabels.Argument[]{SkyLocalization.arg(R.string.formattedDownloadsNumKey, numberOfDownloads)}),
                AlertType.INFO,
                dialogActions,
                0
        );
        startActivityForResult(intent, RequestCodes.DELETE_DIALOG_REQUEST_CODE);
    }

    private void beginDownloadProcess() {
        // Prepares a download of selectedDownload with no progress; the result returns under
        // GET_VIDEO_DATA_REQUEST_CODE, which onActivityResult has no case for.
        AssetPlayable playable = AssetPlayable.getAssetPlayable(selectedDownload, null, PurchaseStatus.Purchased, "mylibrary");
        startActivityForResult(NavigationController.getDownloadPreparationIntent(getActivityOverride(), playable, selectedDownload.getEntitlement()), RequestCodes.GET_VIDEO_DATA_REQUEST_CODE);
    }

    private void startPlayback(int resultCode) {
        // An expired download reopens its context menu in the indicator instead of playing.
        if (selectedDownload.isExpired()) {
            this.indicator.showContextMenu(this.selectedDownload.getEntitlement().getAssetId());
        } else {
            AssetProgress assetProgress;
            if (resultCode == 13) {
                assetProgress = new AssetProgress(0, 0.0F);
            } else {
                assetProgress = AssetProgress.getProgress(selectedDownload.getEntitlement());
            }
            // Purchase status here comes from the entitlement's type string, while
            // startPlaybackDownload derives it from the license expiry.
            AssetPlayable assetPlayable = AssetPlayable.getAssetPlayable(selectedDownload, assetProgress, PurchaseStatus.fromString(selectedDownload.getEntitlement().getType()), "mylibrary");
            startActivityForResult(NavigationController.getPlaybackPreparationIntent(getActivityOverride(), assetPlayable, selectedDownload.getEntitlement(), null, false), RequestCodes.PLAYBACK_REQUEST_CODE);
            // Analytics are sent after the playback screen has been requested.
            doAnalytics(resultCode, selectedDownload.getEntitlement().getAssetId());
        }
    }


    private void startPlaybackDownload(DrmDownload drmDownload) {
        Entitlement entitlement = drmDownload.getEntitlement();
        AssetProgress assetProgress = AssetProgress.getProgress(drmDownload, entitlement.getPlaybackPositionInSeconds(), entitlement.getProgressPercent());
        // Zero seconds of progress counts as a fresh play and is reported as play/playlink; any
        // other position is reported as resume.
        String linkNameAttribute = (assetProgress.getProgressSeconds() == 0) ? "play" : "resume";
        String actionAttribute = (assetProgress.getProgressSeconds() == 0) ? "playlink" : "resume";
        // An empty or missing license expiry means a purchase; otherwise the title is treated as a
        // rental.
        PurchaseStatus purchaseStatus = Strings.isNullOrEmpty(drmDownload.getEntitlementLicenseExpires()) ? PurchaseStatus.Purchased : PurchaseStatus.Rented;

        AnalyticsContext context = analyticsContext.newContext().put(AnalyticDataKey.LINK_NAME, linkNameAttribute)
                .put(AnalyticDataKey.ACTION, actionAttribute);
        // Slug and boxset title come from the download, so the repository lookup only fills them
        // in when they are empty.
        putAnalyticsFromDownloads(context, drmDownload.getId(), drmDownload.getSlug(), drmDownload.getBoxsetTitle());
        context.trackAction();

        AssetPlayable assetPlayable = AssetPlayable.getAssetPlayable(drmDownload, assetProgress, purchaseStatus, "mylibrary");

        // An absent cast state counts as not connected. A connected cast session sends the title
        // to casting preparation instead of local playback, and both return under
        // PLAYBACK_REQUEST_CODE.
        Boolean connected = MainChromeCastApp.isConnected().or(Boolean.FALSE);

        Intent intent;
        if (connected) {
            intent = NavigationController.getCastingPreparationIntent(getActivityOverride(), assetPlayable, entitlement, null);
        } else {
            intent = NavigationController.getPlaybackPreparationIntent(getActivityOverride(), assetPlayable, entitlement, null, false);
        }
        startActivityForResult(intent, RequestCodes.PLAYBACK_REQUEST_CODE);
    }

    /**
     * {@link #doAnalytics(int, List)} for single ID
     */
    private void doAnalytics(int resultCode, String assetId) {
        doAnalytics(resultCode, Collections.singletonList(assetId));
    }

    /**
     * Fire analytics depending on the dialog result code
     *
     * @param resultCode - the dialog selection result code
     * @param affectedAssetIds - the IDs of the downloads that this code relates to
     */
    private void doAnalytics(int resultCode, List<String> affectedAssetIds) {
        // Each call starts a fresh analytics context tagged with the mylibrary link area.
        AnalyticsContext context = analyticsContext.newContext();
        context.put(AnalyticDataKey.LINK_AREA, "mylibrary");

        if(affectedAssetIds != null) {
            // One ID adds that download's details, and several add only their count; for example,
            // 3 IDs put "3" as DELETED_ITEM_COUNT. A null list adds neither.
            if (affectedAssetIds.size() == 1) {
                putAnalyticsFromDownloads(context, affectedAssetIds.get(0));
            } else {
                context.put(AnalyticDataKey.DELETED_ITEM_COUNT, String.valueOf(affectedAssetIds.size()));
            }
        }

        switch (resultCode) {
            case 4:
                // Looks up selectedDownload by its entitlement asset ID, not the IDs passed in. It
                // reports archive only for a fully downloaded item; any other state, or a missing
                // record, is reported as download cancel.
                DrmDownload download = downloadsRepository.getDownloadForId(selectedDownload.getEntitlement().getAssetId());
                if (download != null && download.getDownloadState() == DownloadState.DOWNLOADED) {
                    context.put(AnalyticDataKey.LINK_NAME, "archive")
                            .put(AnalyticDataKey.ACTION, "archive");
                } else {
                    context.put(AnalyticDataKey.LINK_NAME, "downloadcancel")
                            .put(AnalyticDataKey.ACTION, "downloadcancel");
                }
                break;
            case 8:
                context.put(AnalyticDataKey.LINK_NAME, "archive")
                        .put(AnalyticDataKey.ACTION, "archive");
                break;
            case 13:
                context.put(AnalyticDataKey.LINK_NAME, "play");
                context.put(AnalyticDataKey.ACTION, "playlink");
                break;
            case 5:
                context.put(AnalyticDataKey.LINK_NAME, "download")
                        .put(AnalyticDataKey.ACTION, "downloadstart");
                break;
            case 6:
                context.put(AnalyticDataKey.LINK_NAME, "sendstb")
                        .put(AnalyticDataKey.ACTION, "sendstb");
                break;
            case 22:
                context.put(AnalyticDataKey.LINK_NAME, "resume");
                context.put(AnalyticDataKey.ACTION, "resume");
                break;
            case 11:
                context.put(AnalyticDataKey.LINK_NAME, "downloadpause")
                        .put(AnalyticDataKey.ACTION, "downloadpause");
                break;
            case 12:
                context.put(AnalyticDataKey.LINK_NAME, "downloadresume")
                        .put(AnalyticDataKey.ACTION, "downloadresume");
                break;
            // Codes without a case, such as 81, still send an action carrying only the link area
            // and the download details.
            default:
                break;
        }
        context.trackAction();
    }

    private void putAnalyticsFromDownloads(AnalyticsContext context, String downloadId) {
        putAnalyticsFromDownloads(context, downloadId, null, null);
    }

    private void putAnalyticsFromDownloads(AnalyticsContext context, String downloadId, String slug, String titleForBundle) {
        // Adds nothing when the ID is not in the repository. The purchase type is always reported
        // as buy, whatever the entitlement is.
        DrmDownload download = downloadsRepository.getDownloadForId(downloadId);
        if (download != null) {
            if (TextUtils.isEmpty(slug))
                slug = download.getSlug();

            if (TextUtils.isEmpty(titleForBundle))
                titleForBundle = download.getBoxsetTitle();

            int assetIndex = download.getBoxsetItemIndex();

            context.addAttributes(download.getSeasonIndex(), assetIndex, titleForBundle, slug);
            // DOWNLOADED is "true" only in DownloadState.DOWNLOADED; every other state reports
            // "false".
            Boolean downloadComplete = (download.getDownloadState() == DownloadState.DOWNLOADED);
            context.put(AnalyticDataKey.DOWNLOADED, (downloadComplete ? "true" : "false"))
                    .put(AnalyticDataKey.PURCHASE_TYPE, "buy");
        }
    }

    @Override
    public boolean handleBackPressed() {
        // When leaving edit mode returns true, the back press is consumed and the downloads tab
        // selected; otherwise the press goes on to the host.
        if (indicator.setEditMode(false)) {
            goToTab(MyLibraryTab.DOWNLOADS);
            return true;
        }

        return false;
    }

    @Override
    public void onVisibleInPager() {
        MenuItemVO menuItemAtPosition = ((MenuItemVO) (getArguments().getParcelable(PARAM_MENU_ITEM)));
        // Page tracking uses the menu item's label as the second section and is skipped when there
        // is no menu item.
        if (menuItemAtPosition != null)
        {
            analyticsContext.put(AnalyticDataKey.SECTION_0, "mylibrary")
                    .put(AnalyticDataKey.SECTION_1, menuItemAtPosition.getLabel());
            analyticsContext.trackState();
        }

        // Only on the downloads tab: an entitlement sync starts, a license warning may show when
        // offline with stored downloads, and edit mode is reset. Every visible call rebuilds the
        // list.
        if (getTab() == MyLibraryTab.DOWNLOADS) {
            ThreadUtils.parallelExecute(EntitlementsSyncTask.class);
            if (!connectivityChecker.isConnected() && downloadsRepository.getCount() > 0) {
                if (isAnyLicenseNearExpiration()) {
                    showWarningDownloadsPopup();
                }
            }
            indicator.setEditMode(false);
        }
        refreshData();
    }

    @Override
    public void onInvisibleInPager() {

    }

    private void showWarningDownloadsPopup() {
        // Informational dialog, started without expecting a result.
        Intent intent = NavigationController.getSkyGenericDialogIntent(this.getActivityOverride(),
                R.string.warningTitleGeneric, R.string.licenseNearToExpire, AlertType.INFO);
        startActivity(intent);
    }

    @Override
    public void play(DrmDownload drmDownload) {
        startPlaybackDownload(drmDownload);
    }

    @Override
    public void pdp(DrmDownload drmDownload) {
        EntitlementVO entitlement = EntitlementVO.convert(drmDownload.getEntitlement());
        Intent intent = NavigationController.getProgrammeDetailsIntent(getActivityOverride(),
                drmDownload.getPdpEndpoint(),
                entitlement, null, null, null, ActionBarState.PDP, drmDownload.getAssetType(), drmDownload.getCatalogSectionType());
        // The download travels as an extra. The activity, not this fragment, starts the screen, so
        // the result goes to the activity under PDP_OR_VIDEO_REQUEST_CODE.
        intent.putExtra(PDP_VIDEO_FALLBACK_PARAM, drmDownload);
        getActivityOverride().startActivityForResult( intent, RequestCodes.PDP_OR_VIDEO_REQUEST_CODE);

    }

    private void goToTab(MyLibraryTab tab) {
        // The tab's enum ordinal is used as the sub menu position, so the order of MyLibraryTab
        // must match the sub menu; a null subMenuListener fails here.
        subMenuListener.onSubMenuSelectionRequest(tab.ordinal());
    }

    private boolean isAnyLicenseNearExpiration() {
        // The check uses the application context rather than this fragment's activity.
        final Context context = MainAppModule.mainAppContext();
        return licenseExpiredChecker.isAnyLicenseNearExpiration(context);
    }

    @Override
    public void downloadPopupCallback(final DialogButtonVO dialogButtonVO, final Intent data) {
        // Popup choices are ignored when the selected download has no entitlement. Otherwise the
        // button's result code and the popup's intent drive handleContextMenuResultCode.
        if(selectedDownload.getEntitlement()!=null)
            handleContextMenuResultCode(dialogButtonVO.getResultCode(), data);
    }
}
