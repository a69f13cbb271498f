/*
 * Builds an EntitlementStateVO that describes what the user may do with an asset. All three public
 * methods funnel into one private getState. That method combines the sign-in status from the
 * account manager, a download passed in or looked up in the downloads repository, the
 * entitlement's flags and whether offers exist. It sets view flags on EntitlementStateVO.Builder
 * and collects a set of Actions. Box-set item states pass no offers, so they never gain BUY or
 * RENT.
 */
package com.welravel.skystore.core.model;

import androidx.annotation.Nullable;

import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.models.catalog.OfferModel;

import java.util.HashSet;
import java.util.Set;

public class SkyEntitlementStateBuilder implements EntitlementStateBuilder {
    private final SkyAccountManager skyAccountManager;
    private final DownloadsRepository downloadsRepository;

    public SkyEntitlementStateBuilder(SkyAccountManager skyAccountManager, DownloadsRepository downloadsRepository) {
        this.skyAccountManager = skyAccountManager;
        this.downloadsRepository = downloadsRepository;
    }

    @Override
    public EntitlementStateVO getState(EntitlementVO entitlementVO, OfferModel purchaseOffer, OfferModel rentalOffer) {
        // A null entitlement gives a null asset id, which stops the repository lookup in the
        // private getState.
        String entitlementAssetId = entitlementVO != null ? entitlementVO.getAssetId() : null;
        return getState(entitlementVO, entitlementAssetId, purchaseOffer, rentalOffer, null);
    }

    @Override
    public EntitlementStateVO getState(DrmDownload download, EntitlementVO entitlementVO, OfferModel purchaseOffer, OfferModel rentalOffer) {
        String entitlementAssetId = entitlementVO != null ? entitlementVO.getAssetId() : null;
        return getState(entitlementVO, entitlementAssetId, purchaseOffer, rentalOffer, download);
    }

    @Override
    public EntitlementStateVO getBoxsetItemState(EntitlementVO boxsetItemEntitlement, String boxsetItemAssetId) {
        // Uses the caller's asset id rather than the entitlement's own id for the download lookup.
        return getState(boxsetItemEntitlement, boxsetItemAssetId, null, null, null);
    }

    // Derives flags and available actions from the entitlement, its local download and the offers.
    private EntitlementStateVO getState(EntitlementVO entitlement, String assetId, @Nullable OfferModel purchaseOffer, @Nullable OfferModel rentalOffer, @Nullable DrmDownload download) {
        boolean isLoggedIn = skyAccountManager.isSignedIn();
        // The repository is consulted only when no download was passed and an asset id is known; a
        // download that was passed is used as it is.
        DrmDownload assetDownload = download == null && assetId != null ? downloadsRepository.getDownloadForId(assetId) : download;

        // A download record counts only when it is physically available, so a record alone does
        // not make the asset downloaded.
        boolean isDownloaded = assetDownload != null && assetDownload.isPhysicallyAvailable();

        boolean isRentedOut = false;
        boolean isPurchased = false;
        boolean playbackInProgress = false;
        boolean unfullfiled = false;
        boolean unplayableInLocale = false;
        boolean unavailableOnDevice = false;

        boolean hasPurchaseOffer = purchaseOffer != null;
        boolean hasRentOffer = rentalOffer != null;
        boolean canDownload = false;

        EntitlementStateVO.Builder stateBuilder = EntitlementStateVO.Builder.aViewStateVO()
                .isSignedIn(isLoggedIn)
                .isDownload(isDownloaded);

        Set<Action> actions = new HashSet<>();

        if (isDownloaded && entitlement != null) {
            float downloadPlaybackProgress = AssetProgress.getProgress(assetDownload, entitlement.getProgressInSeconds(), entitlement.getProgressPercent()).getProgressPercentage();
            // Progress counts only when strictly between 0 and 100: 0 or 100 percent both give
            // false.
            playbackInProgress = downloadPlaybackProgress > 0 && (downloadPlaybackProgress < 100);
        }

        if (entitlement != null) {
            // When signed out, every entitlement-derived flag stays false, so canPlay is true and
            // canDownload is false.
            if (isLoggedIn) {
                // An entitlement with an expiry is treated as a rental; any other is treated as a
                // purchase.
                isRentedOut = entitlement.hasExpiry();
                isPurchased = !isRentedOut;
                unfullfiled = !entitlement.isFullfiled();
                unplayableInLocale = !entitlement.isPlayableInCurrentLocation();
                unavailableOnDevice = !entitlement.isPlayableInCurrentDeviceShop();
                // Any positive progress in seconds on the entitlement forces the in-progress flag;
                // otherwise the value derived from the download is kept.
                playbackInProgress = (entitlement.getProgressInSeconds() > 0) ? true : playbackInProgress;
                canDownload = !unplayableInLocale && !unavailableOnDevice && entitlement.getCanDownload();
            }

            boolean canPlay = !(unfullfiled) && !(unplayableInLocale) && !(unavailableOnDevice);
            stateBuilder.isPlayed(entitlement.isPlayed() || playbackInProgress);

            if (entitlement.canSendToStb()) {
                actions.add(Action.SEND_TO_STB);
            }

            if (isDownloaded) {
                DownloadState state = assetDownload.getDownloadState();
                // A finished download adds PLAY here even when canPlay is false.
                if (state == DownloadState.DOWNLOADED) {
                    actions.add(Action.PLAY);
                } else if (assetDownload.isDownloading() || assetDownload.isQueued()) {
                    actions.add(Action.PAUSE_DOWNLOAD);
                    // A download waiting for a network gets RESUME_DOWNLOAD_ON_3G as well as
                    // PAUSE_DOWNLOAD.
                    if (assetDownload.getDownloadState().equals(DownloadState.WAITING_FOR_NETWORK)) {
                        actions.add(Action.RESUME_DOWNLOAD_ON_3G);
                    }
                } else if (canPlay) {
                    // Resume and retry are offered only when the entitlement is playable here.
                    if (state == DownloadState.PAUSED) {
                        actions.add(Action.RESUME_DOWNLOAD);
                    } else if (state == DownloadState.FAILED) {
                        actions.add(Action.RETRY_DOWNLOAD);
                    }
                }

                // Cancel is offered for every physically available download, including finished
                // ones.
                actions.add(Action.CANCEL_DOWNLOAD);
            } else if (entitlement.getCanDownload()) {
                // Uses the entitlement's own flag, unlike canDownload, which also requires the
                // locale and device checks.
                actions.add(Action.START_DOWNLOAD);
            }

            if (canPlay) {
                if (entitlement != null) {
                    // The Set removes duplicates, so PLAY appears once even if the download branch
                    // already added it.
                    actions.add(Action.PLAY);
                }

                if (hasPurchaseOffer) {
                    actions.add(Action.BUY);
                }

                if (hasRentOffer) {
                    actions.add(Action.RENT);
                }
            }

        } else if (purchaseOffer == null && rentalOffer == null) {
            unplayableInLocale = true;
        }

        // The flags are applied after all branches so that they reflect every adjustment made
        // above.
        stateBuilder.isPurchasable(hasPurchaseOffer)
                .isRentable(hasRentOffer)
                .isRented(isRentedOut)
                .isPurchased(isPurchased)
                .isPlaybackInProgress(playbackInProgress)
                .isUnfullfiled(unfullfiled)
                .isUnavailableInLocale(unplayableInLocale)
                .isUnavailableOnDevice(unavailableOnDevice)
                .canDownload(canDownload)
                .actions(actions);

        return stateBuilder.build();
    }
}
