/*
 * Starts, pauses, resumes and deletes DRM downloads for the programme detail page, and routes
 * dialog result codes back to those actions. Each start method checks the entitlement, the user
 * options and the sign-in state. It then prompts sign-in, logs a non-fatal when content is
 * missing, or builds an AssetPlayable and opens download preparation for a result on the host
 * activity. Pause, resume and delete send a command intent to DrmDownloadService and track an
 * action on a context derived from the injected analytics context. onDownloadCallbackResult maps
 * integer codes to these actions, and the confirmation dialogs it opens return codes that come
 * back into it.
 */
package com.welravel.skystore.presentation.pdp.controllers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.service.DrmDownloadService;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.List;

public class DownloadController {
    /**
     * Base context handed in by the caller. Each action derives its own context with newContext,
     * except the purchase type in deleteDownload, which is written here directly.
     */
    private final AnalyticsContext analyticsContext;
    private final NavigationController navigationController;
    /**
     * Used both as the Context for service and navigation intents and as the activity that
     * receives preparation results.
     */
    private Activity hostActivity;
    private final DownloadsRepository downloadsRepository;

    public DownloadController(Activity hostActivity, AnalyticsContext analyticsContext) {
        this.hostActivity = hostActivity;
        this.analyticsContext = analyticsContext;
        this.navigationController = NavigationController.getInstance();
        this.downloadsRepository = DownloadsRepositoryModule.downloadsRepository();
    }

    /**
     * A failure in any of the three checks leads to the sign-in prompt. A signed-in user whose
     * options Optional is empty is therefore sent to sign in again.
     */
    public void startSingleMovieDownload(EntitlementVO entitlement, Optional<UserOptionsContent> uo, ProgrammeDetailsWrapperVO d, String deepLinkCampaignTracking) {
        if (entitlement != null && uo.isPresent() && AccountManagerModule.skyAccountManager().isSignedIn()) {
            // An entitlement with no content is logged as a non-fatal IllegalStateException
            // holding its asset id, and no download starts.
            if (entitlement.getContent() != null) {
                beginDownloadSingleMovie(entitlement, uo, d, deepLinkCampaignTracking);
            } else {
                FirebaseEventLogger.logNonFatal(new IllegalStateException(
                        String.format("Failed startSingleMovieDownload. AssetId:%s | Entitlement:%s",
                                entitlement.getAssetId(), entitlement.toString())));
            }
        } else {
            AccountManagerModule.skyAccountManager().signIn();
        }
    }

    /**
     * movieIndex must be a valid position in the entitlement's contents list. The empty and null
     * cases are logged, but an index past the end makes get throw.
     */
    public void startBoxSetMovieDownload(EntitlementVO entitlement, Optional<UserOptionsContent> uo, ProgrammeDetailsWrapperVO d, String deepLinkCampaignTracking, int movieIndex) {
        if (entitlement != null && uo.isPresent() && AccountManagerModule.skyAccountManager().isSignedIn()) {
            if (entitlement.getContentVO() != null && entitlement.getContentVO().getContentsVO() != null
                    && !entitlement.getContentVO().getContentsVO().isEmpty()) {
                // The video options URL comes from the content entry at movieIndex, not from the
                // entitlement endpoint used for single movies.
                EntitlementContentVO entitlementContentVO = entitlement.getContentVO().getContentsVO().get(movieIndex);
                beginDownloadBoxsetMovie(entitlement, uo, d, deepLinkCampaignTracking, movieIndex,
                        entitlementContentVO.getVideoOptionsUrl());
            } else {
                FirebaseEventLogger.logNonFatal(new IllegalStateException(
                        String.format("Failed startBoxSetMovieDownload. AssetId:%s | Entitlement:%s",
                                entitlement.getAssetId(), entitlement.toString())));
            }
        } else {
            AccountManagerModule.skyAccountManager().signIn();
        }
    }

    /**
     * A null episode is logged as a non-fatal, not treated as a sign-in failure, because it is
     * checked only after the sign-in checks pass.
     */
    public void startBoxSetEpisodeDownload(EntitlementVO entitlement, Optional<UserOptionsContent> uo, ProgrammeDetailsWrapperVO d,
                                           String deepLinkCampaignTracking, EntitlementContentVO episode,
                                           String boxsetId) {
        if (entitlement != null && uo.isPresent() && AccountManagerModule.skyAccountManager().isSignedIn()) {
            if (entitlement.getContent() != null && episode != null) {
                beginDownloadEpisode(entitlement, uo, d, deepLinkCampaignTracking, episode, boxsetId);
            } else {
                FirebaseEventLogger.logNonFatal(new IllegalStateException(
                        String.format("Failed startBoxSetEpisodeDownload. AssetId:%s | Entitlement:%s",
                                entitlement.getAssetId(), entitlement.toString())));
            }
        } else {
            AccountManagerModule.skyAccountManager().signIn();
        }
    }

    /**
     * The record is read before the service is told to resume. showMessage goes into the service
     * intent, while guid is sent as a one-element array.
     */
    public void resumeDownload(String guid, boolean showMessage) {
        DrmDownload drmDownload = downloadsRepository.getDownloadForId(guid);
        AnalyticsContext localAnalytics = analyticsContext.newContext();

        DrmDownloadService.startService(hostActivity,
                NavigationController.getDrmDownloadServiceIntent(hostActivity, DrmDownloadServiceCommand.RESUME, showMessage, new String[]{guid}));

        localAnalytics
                .put(AnalyticDataKey.LINK_NAME, "downloadresume")
                .put(AnalyticDataKey.ACTION, "downloadresume");
        // With no stored record, the action is still tracked, just without season, boxset item,
        // boxset title and slug attributes.
        if (drmDownload != null) {
            localAnalytics.addAttributes(drmDownload.getSeasonIndex(), drmDownload.getBoxsetItemIndex(), drmDownload.getBoxsetTitle(), drmDownload.getSlug());
        }
        localAnalytics.trackAction();
    }

    /**
     * Same flow as resumeDownload, using the PAUSE command and an intent overload without the
     * message flag.
     */
    public void pauseDownload(String guid) {
        DrmDownload drmDownload = downloadsRepository.getDownloadForId(guid);
        AnalyticsContext localAnalytics = analyticsContext.newContext();

        DrmDownloadService.startService(hostActivity,
                NavigationController.getDrmDownloadServiceIntent(hostActivity, DrmDownloadServiceCommand.PAUSE, new String[]{guid}));

        localAnalytics
                .put(AnalyticDataKey.LINK_NAME, "downloadpause")
                .put(AnalyticDataKey.ACTION, "downloadpause");
        if (drmDownload != null) {
            localAnalytics.addAttributes(drmDownload.getSeasonIndex(), drmDownload.getBoxsetItemIndex(), drmDownload.getBoxsetTitle(), drmDownload.getSlug());
        }
        localAnalytics.trackAction();
    }

    /**
     * The record is read before the service deletes it, so its state can still choose the label:
     * "archive" for a finished download, "downloadcancel" for any other state or for no record.
     */
    public void deleteDownload(String guid, List<EntitlementType> entitlementTypes) {
        DrmDownload drmDownload = downloadsRepository.getDownloadForId(guid);
        AnalyticsContext localAnalytics = analyticsContext.newContext();

        if (drmDownload != null) {
            localAnalytics
                    .put(AnalyticDataKey.LINK_NAME, (drmDownload.getDownloadState() == DownloadState.DOWNLOADED ? "archive" : "downloadcancel"))
                    .put(AnalyticDataKey.ACTION, (drmDownload.getDownloadState() == DownloadState.DOWNLOADED ? "archive" : "downloadcancel"));
            localAnalytics.addAttributes(drmDownload.getSeasonIndex(), drmDownload.getBoxsetItemIndex(), drmDownload.getBoxsetTitle(), drmDownload.getSlug());
        } else {
            localAnalytics
                    .put(AnalyticDataKey.LINK_NAME, "downloadcancel")
                    .put(AnalyticDataKey.ACTION, "downloadcancel");
        }

        // Written to the base analyticsContext rather than localAnalytics. Rentals and a null list
        // add nothing.
        if (entitlementTypes != null && entitlementTypes.contains(EntitlementType.Purchase)) {
            analyticsContext.put(AnalyticDataKey.PURCHASE_TYPE, "buy");
        }

        // The delete command is sent before the action is tracked, and it is sent whether or not a
        // record was found.
        DrmDownloadService.startService(hostActivity,
                NavigationController.getDrmDownloadServiceIntent(hostActivity, DrmDownloadServiceCommand.DELETE, new String[]{guid}));
        localAnalytics.trackAction();
    }

    /**
     * Builds the playable purely from the entitlement and the legacy details. It passes -1 in both
     * index slots, where the boxset and episode versions pass a movie index or a season and
     * episode number, and null for the boxset title.
     */
    private void beginDownloadSingleMovie(EntitlementVO entitlement, Optional<UserOptionsContent> uo, ProgrammeDetailsWrapperVO d, String deepLinkCampaignTracking) {
        AssetPlayable assetPlayable = new AssetPlayable(
                null,
                entitlement.getAssetId(),
                null,
                null,
                entitlement.getId(),
                deepLinkCampaignTracking,
                entitlement.getVideoOptionsEndpoint(),
                "pdp",
                PurchaseStatus.Purchased,
                d.getCoreData().getCatalogSectionType(),
                d.getCoreData().getAssetTypeVal(),
                d.getCoreData().getTitle(),
                d.getCoreData().getSlug(),
                -1,
                -1,
                true,
                null,
                d.getMetaData().getGenres(),
                entitlement.getRatings());

        // The preparation screen returns to hostActivity under FETCH_VIDEO_DATA_REQUEST_CODE, so
        // the host must handle that code for the download to go on.
        Intent intent = NavigationController.getDownloadPreparationIntent(
                hostActivity,
                assetPlayable,
                uo
        );

        hostActivity.startActivityForResult(intent, RequestCodes.FETCH_VIDEO_DATA_REQUEST_CODE);
    }

    private void beginDownloadBoxsetMovie(EntitlementVO entitlement, Optional<UserOptionsContent> uo, ProgrammeDetailsWrapperVO d, String deepLinkCampaignTracking, int movieIndex, String videoOptionsUrl) {
        // Expects the details to wrap the boxset as their first included asset. With movieIndex 2
        // the chosen film is d.getIncludedAssetsVO().get(0).getIncludedAssetsVO().get(2).
        ProgrammeDetailsWrapperVO boxSetWrapperVO = d.getIncludedAssetsVO().get(0);
        ProgrammeDetailsWrapperVO submovieProgrammeDetailsVO = boxSetWrapperVO.getIncludedAssetsVO().get(movieIndex);

        // Id, title and slug come from the chosen film, while section type, asset type and genres
        // come from the outer details. The outer title is passed as the boxset title, the
        // entitlement asset id as the parent, and the ratings from the entitlement content.
        AssetPlayable assetPlayable = new AssetPlayable(
                null,
                submovieProgrammeDetailsVO.getCoreData().getId(),
                null,
                entitlement.getAssetId(),
                entitlement.getId(),
                deepLinkCampaignTracking,
                videoOptionsUrl,
                "pdp",
                PurchaseStatus.Purchased,
                d.getCoreData().getCatalogSectionType(),
                d.getCoreData().getAssetTypeVal(),
                submovieProgrammeDetailsVO.getCoreData().getTitle(),
                submovieProgrammeDetailsVO.getCoreData().getSlug(),
                movieIndex,
                -1,
                true,
                d.getCoreData().getTitle(),
                d.getMetaData().getGenres(),
                entitlement.getContentVO().getRatings());
        Intent intent = NavigationController.getDownloadPreparationIntent(
                hostActivity,
                assetPlayable,
                uo
        );
        hostActivity.startActivityForResult(intent, RequestCodes.FETCH_VIDEO_DATA_REQUEST_CODE);
    }

    private void beginDownloadEpisode(EntitlementVO entitlement, Optional<UserOptionsContent> uo, ProgrammeDetailsWrapperVO wrapper, String deepLinkCampaignTracking, EntitlementContentVO episode, String boxsetId) {
        // The episode supplies its own asset id, video options URL, ratings, and season and
        // episode numbers in the two index slots. boxsetId and the entitlement asset id identify
        // its parents.
        AssetPlayable assetPlayable = new AssetPlayable(
                null,
                episode.getAssetId(),
                boxsetId,
                entitlement.getAssetId(),
                entitlement.getId(),
                deepLinkCampaignTracking,
                episode.getVideoOptionsUrl(),
                "pdp",
                PurchaseStatus.Purchased,
                wrapper.getCoreData().getCatalogSectionType(),
                wrapper.getCoreData().getAssetTypeVal(),
                wrapper.getCoreData().getTitle(),
                wrapper.getCoreData().getSlug(),
                episode.getSeasonNumber(),
                episode.getNumber(),
                true,
                null,
                wrapper.getMetaData().getGenres(),
                episode.getRatings());

        NavigationController.getInstance();
        Intent intent = NavigationController.getDownloadPreparationIntent(
                hostActivity,
                assetPlayable,
                uo
        );
        hostActivity.startActivityForResult(intent, RequestCodes.FETCH_VIDEO_DATA_REQUEST_CODE);
    }

    /**
     * The same code set serves the dialogs opened below, so the dialogs' button codes and these
     * cases must stay in step.
     */
    public void onDownloadCallbackResult(Fragment popOverFragment, int resCode, String guid, List<EntitlementType> entitlementTypes, DownloadStart downloadStart) {
        switch (resCode) {
            // Code 5 only runs the start callback, if one was passed.
            case 5:
                if (downloadStart != null) {
                    downloadStart.Start();
                }

                break;

            // Code 53 sends the delete for the existing download before the start callback runs,
            // so the replacement starts after the old one is removed.
            case 53:
                deleteDownload(guid, entitlementTypes);

                if (downloadStart != null) {
                    downloadStart.Start();
                }

                break;

            // Code 11 pauses the download and code 81 resumes it with a message. Code 81 is also
            // what the mobile-data dialog's Yes button returns.
            case 11:
                pauseDownload(guid);
                break;

            case 81:
                resumeDownload(guid, true);
                break;

            // Code 12 is a resume that first checks whether the device is on mobile data.
            case 12:
                checkMobileDataUsage(guid, popOverFragment);
                break;

            // Code 56 asks for archive confirmation and code 4 asks for cancel confirmation. Both
            // dialogs return 8 on confirm, and 8 deletes through the case below.
            case 56: {
                dispatchDeleteOrArchiveDialog(popOverFragment, R.string.archiveDialogTitle, R.string.archiveDialogBody, R.string.archive, R.string.cancel);
                break;
            }

            case 4: {
                dispatchDeleteOrArchiveDialog(popOverFragment, R.string.cancelDialogTitle, R.string.cancelDialogBody, R.string.txtYes, R.string.txtNo);
                break;
            }

            case 8: {
                deleteDownload(guid, entitlementTypes);
                break;
            }

            // Any other code is ignored, including 2, which the dialogs return for No or Cancel.
            default:
                // do nothing.
        }
    }

    /**
     * On mobile data the user is asked first. Otherwise the download resumes at once, as if code
     * 81 had been received.
     */
    private void checkMobileDataUsage(String guid, Fragment popOverFragment) {
        if (ConnectivityCheckerModule.androidConnectivityChecker().isConnectedMobileData()) {
            dispatchMobileDataDownloadConfirmationDialog(popOverFragment);
        } else {
            resumeDownload(guid, true);
        }
    }

    /**
     * Yes carries code 81, which resumes the download when fed back to onDownloadCallbackResult.
     * No carries code 2, which that method ignores.
     */
    private void dispatchMobileDataDownloadConfirmationDialog(Fragment popOverFragment) {
        @SuppressWarnings("deprecation") SkyResources resources = MainAppModule.mainApp().getResources();
        ArrayList<DialogButtonVO> buttons = new ArrayList<>();

        buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(true)
                .resultCode(81)
                .label(resources.getString(R.string.txtYes))
                .build());

        buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(true)
                .resultCode(2)
                .label(resources.getString(R.string.txtNo))
                .build());

        Intent intent = NavigationController.getSkyGenericDialogIntent(popOverFragment.getActivity(),
                resources.getString(R.string.connectionWarning),
                resources.getString(R.string.confirmDownloadOver3g), AlertType.INFO, buttons, 0);

        // The fragment, not the host activity, receives the answer under
        // DOWNLOAD_ON_3G_DIALOG_REQUEST_CODE.
        popOverFragment.startActivityForResult(intent, RequestCodes.DOWNLOAD_ON_3G_DIALOG_REQUEST_CODE);
    }

    /**
     * The four string ids let one dialog serve both archive and cancel. Cancel returns code 2,
     * which is ignored, and confirm returns code 8, which deletes.
     */
    private void dispatchDeleteOrArchiveDialog(Fragment popOverFragment, int titleString, int messageString, int confirmString, int cancelString) {
        @SuppressWarnings("deprecation") SkyResources resources = MainAppModule.mainApp().getResources();
        ArrayList<DialogButtonVO> buttons = new ArrayList<>();
        // The count is fixed at 1 and feeds the plural title argument and the formatted count text
        // alike.
        int numDownloads = 1;

        buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(false)
                .resultCode(2)
                .label(resources.getString(cancelString))
                .build());

        buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(true)
                .resultCode(8)
                .label(resources.getString(confirmString))
                .build());

        // The count text is formatted first because the message inserts it as its
        // formattedDownloadsNumKey argument.
        String numText = resources.getLocalizedString(
                R.string.downloadNumPlural,
                numDownloads,
                SkyLocalization.arg(R.string.numDownloadsKey, numDownloads));

        Intent intent = NavigationController.getSkyGenericDialogIntent(popOverFragment.getActivity(),
                resources.getLocalizedString(titleString, SkyLocalization.pluralArg(R.string.downloadPlural, numDownloads)),
                resources.getLocalizedString(messageString,
                        SkyLocalization.arg(R.string.formattedDownloadsNumKey, numText)
                ), AlertType.INFO, buttons, 0);

        // The answer returns to the fragment under DELETE_DIALOG_REQUEST_CODE.
        popOverFragment.startActivityForResult(intent, RequestCodes.DELETE_DIALOG_REQUEST_CODE);
    }

    /**
     * Callback that onDownloadCallbackResult runs for codes 5 and 53. It may be null, in which
     * case those codes start nothing.
     */
    public interface DownloadStart {
        void Start();
    }
}
