/*
 * Shows one catalog tile: a packshot image, a label, an optional watch-progress bar and a status
 * line for availability, expiry or download state. A caller first inflates the view so
 * onFinishInflate can find the child views, then binds it with one of the setData overloads. The
 * two-argument setData picks the status from the entitlement state and the locally stored
 * download. For downloadable items it also registers the view with the download observable. After
 * that, progress callbacks rewrite the status through onDownloadChanged. Detach callbacks remove
 * that registration, and the end of a temporary detach adds it back.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.download.OnDownloadProgressListener;
import com.welravel.skystore.core.model.vo.client.CatalogItemVO;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.download.DrmDownloadBroadcasterModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.util.time.EntitlementUtils;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.presentation.view.widget.BridgePackshotModule;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class CatalogItemView extends RelativeLayout implements OnDownloadProgressListener {

    private TextView txtLabel;
    private TextView txtStatus;

    private BridgePackshotModule packshotModule;

    /**
     * Item of the current binding; onDownloadChanged reads its asset type to choose between the
     * box-set and single-download status.
     */
    private CatalogItemVO catalogItemVO;
    /**
     * Key used to add and remove the progress listener; set only by the entitlement overload of
     * setData, so other paths remove under whatever id was stored last.
     */
    private String assetId;
    private ProgressBar movieProgress;
    private View findOutMore;
    private View packshot;

    /**
     * Both collaborators stay null when the view is built in the layout editor, because every
     * constructor skips postConstruct there.
     */
    private DrmDownloadObservable drmDownloadObservable;
    private DownloadsRepository downloadsRepository;
    /**
     * True while this view should be registered for progress; onFinishTemporaryDetach reads it to
     * decide whether to register again.
     */
    private boolean progressListenerAdded;

    /**
     * The framework constructors take the observable and repository from the app modules, and the
     * isInEditMode guard keeps the layout preview from reaching them.
     */
    public CatalogItemView(Context context) {
        super(context);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable(),
                    DownloadsRepositoryModule.downloadsRepository());
        }
    }


    public CatalogItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable(),
                    DownloadsRepositoryModule.downloadsRepository());
        }
    }

    public CatalogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable(),
                    DownloadsRepositoryModule.downloadsRepository());
        }
    }

    /**
     * Lets a caller pass its own observable and repository instead of the module-provided ones.
     */
    public CatalogItemView(Context context, DrmDownloadObservable drmDownloadObservable, DownloadsRepository downloadsRepository) {
        super(context);
        if (!isInEditMode()) {
            postConstruct(drmDownloadObservable, downloadsRepository);
        }
    }


    private void postConstruct(DrmDownloadObservable drmDownloadObservable, DownloadsRepository downloadsRepository) {
        this.drmDownloadObservable = drmDownloadObservable;
        this.downloadsRepository = downloadsRepository;
    }

    /**
     * Looks up the child views by id, so both setData overloads and setFindOutMore need inflation
     * to have finished or they dereference null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        packshotModule = (BridgePackshotModule) findViewById(R.id.img_packshot);
        txtLabel = (TextView) findViewById(R.id.txt_item);
        txtStatus = (TextView) findViewById(R.id.item_status);
        movieProgress = (ProgressBar) findViewById(R.id.prg_movie);
        findOutMore = findViewById(R.id.find_out_more);
        packshot = findViewById(R.id.packshot);
    }

    /**
     * Swaps the packshot for the find-out-more view; both setData overloads switch them back.
     */
    public void setFindOutMore() {
        findOutMore.setVisibility(View.VISIBLE);
        packshot.setVisibility(View.GONE);
    }

    /**
     * Binds an item with no entitlement: label over two lines, no status, no progress bar and no
     * progress listener.
     */
    public void setData(CatalogItemVO catalogItema) {
        this.catalogItemVO = catalogItema;
        findOutMore.setVisibility(View.GONE);
        packshot.setVisibility(View.VISIBLE);
        txtStatus.setContentDescription("");
        // A recycled view may still be registered for an earlier asset, so that registration is
        // dropped before rebinding, and the flag is cleared so a temporary reattach does not
        // register it again.
        removeListenerAndPackshotRequest();
        progressListenerAdded = false;
        loadPackshotImage(catalogItema.getAsset());
        showLabelOnly();
        txtLabel.setText(catalogItema.getLabel());
        hideProgress();
    }

    /**
     * Binds an owned item. A null state falls back to the plain overload, and every other state is
     * placed into one of three status branches.
     */
    public void setData(EntitlementStateVO entitlementState, CatalogItemVO catalogItema) {
        this.catalogItemVO = catalogItema;
        findOutMore.setVisibility(View.GONE);
        packshot.setVisibility(View.VISIBLE);
        if (entitlementState == null) {
            setData(catalogItema);
        } else {
            txtStatus.setContentDescription("");
            removeListenerAndPackshotRequest();
            progressListenerAdded = false;
            // Stored before any registration so that a later remove or re-add uses this item's id.
            assetId = catalogItema.getEntitlement().getAssetId();

            EntitlementVO entitlement = catalogItema.getEntitlementVO();
            AssetProgress assetProgress = AssetProgress.getProgress(entitlement);
            DrmDownload download;
            // A box set has no download record of its own, so the first child download stands in
            // for it; otherwise the record is looked up by the entitlement's asset id.
            if (entitlement.isBoxSet()) {
                download = getChildDrmDownload(entitlement);
            } else {
                download = downloadsRepository.getDownloadForId(entitlement.getAssetId());
            }

            loadPackshotImage(catalogItema.getAsset());
            showLabelAndStatus();
            txtLabel.setText(catalogItema.getLabel());

            // The progress bar appears only when the progress object reports progress for this
            // asset type.
            if ((assetProgress.hasProgress(catalogItema.getAssetTypeValue()))) {
                showProgress(assetProgress);
            } else {
                hideProgress();
            }

            // An item unavailable in the current locale is treated as blocked unless it is a
            // download entitlement with a record in DOWNLOADED state. For example, a purchased
            // download already DOWNLOADED skips this branch and the device check, and reaches the
            // download branch. Purchased items get a padlock with empty text, others get the
            // expiry label with a padlock, and each adds its analytics message to the status
            // description.
            if (entitlementState.isUnavailableInLocale() && (!entitlementState.isDownload()
                    || download == null || download.getDownloadState() != DownloadState.DOWNLOADED)) {
                if (entitlementState.isPurchased()) {
                    AnalyticsForErrorMessage.MY_LIBRARY_ERROR_POS_PURCHASE.setAnalyticsMessageForErrors();
                    setLockedStatus();
                    setStatusContentDescription(AnalyticsForErrorMessage.MY_LIBRARY_ERROR_POS_PURCHASE.getMessage());
                }
                else {
                    setExpiryStatus(catalogItema.getEntitlementVO(), true);
                    AnalyticsForErrorMessage.MY_LIBRARY_ERROR_PRE_PURCHASE.setAnalyticsMessageForErrors();
                    setStatusContentDescription(AnalyticsForErrorMessage.MY_LIBRARY_ERROR_PRE_PURCHASE.getMessage());
                }
            }else if (entitlementState.isUnavailableOnDevice() && (!entitlementState.isDownload()
                    || download == null || download.getDownloadState() != DownloadState.DOWNLOADED)) {
                // Same split as the locale branch, for an item unavailable on this device.
                if (entitlementState.isPurchased()) {
                    setLockedStatus();
                    AnalyticsForErrorMessage.MY_LIBRARY_ERROR_POS_PURCHASE.setAnalyticsMessageForErrors();
                    setStatusContentDescription(AnalyticsForErrorMessage.MY_LIBRARY_ERROR_POS_PURCHASE.getMessage());
                } else {
                    setExpiryStatus(catalogItema.getEntitlementVO(), true);
                    AnalyticsForErrorMessage.MY_LIBRARY_ERROR_PRE_PURCHASE.setAnalyticsMessageForErrors();
                    setStatusContentDescription(AnalyticsForErrorMessage.MY_LIBRARY_ERROR_PRE_PURCHASE.getMessage());
                }
            } else {
                // Downloadable items show the stored download state, or the label alone when
                // isNotBeingDownloaded holds or no record exists. They are always registered for
                // later progress updates.
                if (entitlementState.canDownload()) {
                    if (isNotBeingDownloaded(entitlementState, entitlement, download)) {
                        showLabelOnly();
                    } else {
                        if (download != null) {
                            onDownloadChanged(download);
                        } else {
                            showLabelOnly();
                        }
                    }

                    drmDownloadObservable.addDownloadProgressListener(assetId, this);
                    progressListenerAdded = true;
                } else if (entitlementState.isRented()) {
                    // Rented items that cannot be downloaded show their expiry label without a
                    // padlock.
                    setExpiryStatus(catalogItema.getEntitlementVO(), false);
                } else {
                    showLabelOnly();
                }
            }
        }
    }


    /**
     * Returns the first stored download among the box set's children, or null when the list is
     * empty.
     */
    private DrmDownload getChildDrmDownload(EntitlementVO entitlement) {
        List<DrmDownload> drmDownloadSiblings = downloadsRepository.getDrmdownloadSiblings(entitlement.getAssetId());
        if (drmDownloadSiblings.size() > 0) {
            return drmDownloadSiblings.get(0);
        }
        return null;
    }

    /**
     * For a box set, true when no child download exists or the entitlement has an expiry. For any
     * other item, true when the state is not a download.
     */
    private boolean isNotBeingDownloaded(EntitlementStateVO entitlementState, EntitlementVO entitlement, DrmDownload download) {
        return entitlement.isBoxSet() ? download == null || entitlement.hasExpiry() : !entitlementState.isDownload();

    }

    /**
     * Adds the analytics message after a comma to the status view's current content description.
     */
    private void setStatusContentDescription(String analyticsMessage) {
        if(txtStatus.getContentDescription().toString() != null)
            txtStatus.setContentDescription(txtStatus.getContentDescription()+ "," + analyticsMessage);
        else
            txtStatus.setContentDescription(analyticsMessage);
    }

    /**
     * The label is cut to one line to leave room for the status line under it.
     */
    private void showLabelAndStatus() {
        txtLabel.setVisibility(View.VISIBLE);
        txtStatus.setVisibility(View.VISIBLE);
        txtLabel.setLines(1);
    }

    /**
     * Hides only the status; the label gets two lines and its visibility is not changed.
     */
    private void showLabelOnly() {
        txtStatus.setVisibility(View.GONE);
        txtLabel.setLines(2);
    }

    /**
     * INVISIBLE rather than GONE, so the bar still takes its place in the layout.
     */
    public void hideProgress() {
        movieProgress.setVisibility(View.INVISIBLE);
        movieProgress.setContentDescription("");
    }

    public void showProgress(AssetProgress assetProgress) {
        movieProgress.setVisibility(View.VISIBLE);
        // The percentage is cast to int, which truncates: 42.7 shows as 42 and is read out as "42"
        // followed by the percent-watched string.
        movieProgress.setProgress((int) assetProgress.getProgressPercentage());
        movieProgress.setContentDescription((int) assetProgress.getProgressPercentage()+getResources().getString(R.string.percentWatched));
    }

    /**
     * Shows the expiry label built from the entitlement and the download record looked up through
     * the repository module, and puts a padlock at the right-hand end when locked is true.
     */
    private void setExpiryStatus(EntitlementVO entitlement, boolean locked) {
        Spanned expiryLabel = EntitlementUtils.getExpiryLabel(MainAppModule.mainApp().getResources(), entitlement, DownloadsRepositoryModule.downloadsRepository().getDownloadForId(entitlement.getAssetId()));
        // A null label leaves the previous status text in place; the content description is copied
        // from whatever text the view then holds.
        if (expiryLabel != null) {
            txtStatus.setText(expiryLabel);
            txtStatus.setContentDescription(txtStatus.getText());
        }
        txtStatus.setContentDescription(txtStatus.getText());
        if (locked) {
            txtStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, (R.drawable.ic_padlock), 0);
        } else {
            txtStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }


    /**
     * Public entry point with the same download lookup as setData. A stored download shows its
     * download status; otherwise the expiry label is shown, with a padlock only when the
     * entitlement has no expiry.
     */
    public void setExpiryText(EntitlementVO entitlement) {
        DrmDownload download;
        if (entitlement.isBoxSet()) {
            download = getChildDrmDownload(entitlement);
        } else {
            download = downloadsRepository.getDownloadForId(entitlement.getAssetId());
        }
        if (null != download) {
            onDownloadChanged(download);
        } else {
            setExpiryStatus(entitlement, !entitlement.hasExpiry());
        }
    }


    /**
     * Clears the text but keeps the padlock, so the locked status is shown by the icon alone.
     */
    private void setLockedStatus() {
        txtStatus.setText("");
        txtStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, (R.drawable.ic_padlock), 0);
    }

    /**
     * Builds the single-download status text and color from the record's state.
     */
    private void setDownloadStatus(DrmDownload download) {

        DownloadState downloadState = download.getDownloadState();
        int percentage = download.getPercentageDownloaded();
        String percentageStr = "";
        // The bold percentage suffix appears when some progress exists or the state is DOWNLOADING
        // or WAITING_FOR_NETWORK. Only the DOWNLOADING, QUEUED and PAUSED/INTERRUPTED cases use
        // it. For example, DOWNLOADING at 0% reads as downloading plus a bold "0%", while QUEUED
        // at 0% has no suffix.
        if (percentage > 0 || downloadState == DownloadState.DOWNLOADING || downloadState == DownloadState.WAITING_FOR_NETWORK) {
            percentageStr = " <b>" + percentage + "%</b>";
        }
        switch (downloadState) {
            case DOWNLOADING:
                txtStatus.setTextColor(getResources().getColor(R.color.yellow));
                txtStatus.setText(
                        Html.fromHtml(
                                getResources().getString(R.string.downloading) +
                                        percentageStr));
                break;
            case QUEUED:
                txtStatus.setTextColor(getResources().getColor(R.color.grey));
                txtStatus.setText(
                        Html.fromHtml(
                                getResources().getString(R.string.downloadQueued) +
                                        percentageStr));
                break;
            case PAUSED:
            case INTERRUPTED:
                txtStatus.setTextColor(getResources().getColor(R.color.grey));
                txtStatus.setText(
                        Html.fromHtml(
                                getResources().getString(R.string.downloadPaused) +
                                        percentageStr));
                break;
            case FAILED:
                txtStatus.setTextColor(getResources().getColor(R.color.grey));
                txtStatus.setText(Html.fromHtml(getResources().getString(R.string.failed)));
                break;
            case CORRUPTED:
                txtStatus.setTextColor(getResources().getColor(R.color.grey));
                txtStatus.setText(Html.fromHtml(getResources().getString(R.string.corrupted)));
                break;

            case WAITING_FOR_NETWORK:
                txtStatus.setTextColor(getResources().getColor(R.color.grey));
                txtStatus.setText(Html.fromHtml(getResources().getString(R.string.notificationWaitingForNetwork)));
                break;
            case WAITING_FOR_LOCALE:
                txtStatus.setTextColor(getResources().getColor(R.color.grey));
                txtStatus.setText(Html.fromHtml(getResources().getString(R.string.notificationWaitingForLocale)));
                break;
            case DOWNLOADED:
                txtStatus.setTextColor(getResources().getColor(R.color.grey));
                txtStatus.setText(R.string.downloaded);
                break;
            // Any other state keeps the previous text and color.
            default:
                break;
        }
        // The status line is made visible for every state, then read out with its new text.
        showLabelAndStatus();
        txtStatus.setContentDescription(txtStatus.getText());
    }

    /**
     * Stops progress callbacks once the view leaves the window; the flag is not cleared here.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeListenerAndPackshotRequest();
        super.onDetachedFromWindow();
    }

    /**
     * A temporary detach, as during list recycling, also drops the registration, and
     * onFinishTemporaryDetach may restore it.
     */
    @Override
    public void onStartTemporaryDetach() {
        removeListenerAndPackshotRequest();
        super.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        // Registers again only if the last entitlement binding registered; setData clears the flag
        // for items without downloads.
        if (progressListenerAdded) {
            drmDownloadObservable.addDownloadProgressListener(assetId, this);
        }
    }

    /**
     * Only unregisters the progress listener for the stored asset id.
     */
    private void removeListenerAndPackshotRequest() {
        drmDownloadObservable.removeDownloadProgressListener(assetId, this);
    }

    /**
     * Box-set items summarise all sibling downloads; any other item shows the single record passed
     * in.
     */
    @Override
    public void onDownloadChanged(DrmDownload download) {
        if (catalogItemVO != null && catalogItemVO.getAssetTypeValue() == AssetType.Boxset) {
            setBoxsetDownloadStatus(download);
        } else {
            setDownloadStatus(download);
        }
    }

    /**
     * A deleted download leaves only the label.
     */
    @Override
    public void onDownloadDeleted() {
        showLabelOnly();
    }


    /**
     * Reduces all child downloads of the box set to one status by a fixed priority. For example,
     * children in DOWNLOADED, QUEUED and FAILED show "queued", because QUEUED is checked before
     * FAILED. If no child matches any checked state, the previous text stays, but the status is
     * still shown.
     */
    private void setBoxsetDownloadStatus(DrmDownload download) {
        List<DrmDownload> downloadList = downloadsRepository
                .getDrmdownloadSiblings(download.getBoxSetAssetId());
        if (checkIfAnyDownloadContainState(DownloadState.WAITING_FOR_NETWORK, downloadList)) {
            txtStatus.setTextColor(getResources().getColor(R.color.yellow));
            txtStatus.setText(Html.fromHtml(getResources().getString(R.string.notificationWaitingForNetwork)));
        } else if (checkIfAnyDownloadContainState(DownloadState.WAITING_FOR_LOCALE, downloadList)) {
            txtStatus.setTextColor(getResources().getColor(R.color.yellow));
            txtStatus.setText(Html.fromHtml(getResources().getString(R.string.notificationWaitingForLocale)));
        } else if (checkIfAnyDownloadContainState(DownloadState.DOWNLOADING, downloadList)) {
            txtStatus.setTextColor(getResources().getColor(R.color.yellow));
            txtStatus.setText(Html.fromHtml(getResources().getString(R.string.downloading)));
        } else if (checkIfAnyDownloadContainState(DownloadState.QUEUED, downloadList)) {
            txtStatus.setTextColor(getResources().getColor(R.color.grey));
            txtStatus.setText(Html.fromHtml(getResources().getString(R.string.downloadQueued)));
        } else if (checkIfAnyDownloadContainState(DownloadState.PAUSED, downloadList)
                || checkIfAnyDownloadContainState(DownloadState.INTERRUPTED, downloadList)) {
            txtStatus.setTextColor(getResources().getColor(R.color.grey));
            txtStatus.setText(Html.fromHtml(getResources().getString(R.string.downloadPaused)));
        } else if (checkIfAnyDownloadContainState(DownloadState.FAILED, downloadList)) {
            txtStatus.setTextColor(getResources().getColor(R.color.yellow));
            txtStatus.setText(Html.fromHtml(getResources().getString(R.string.failed)));
        } else if (checkIfAnyDownloadContainState(DownloadState.DOWNLOADED, downloadList)) {
            txtStatus.setText("");
        }
        // Unlike setDownloadStatus, this does not change the label's line count.
        txtStatus.setVisibility(View.VISIBLE);
        txtStatus.setContentDescription(txtStatus.getText());
    }

    /**
     * Linear scan that returns false for an empty list.
     */
    private boolean checkIfAnyDownloadContainState(DownloadState state, List<DrmDownload> downloadList) {
        for (DrmDownload download : downloadList) {
            if (download.getDownloadState() == state)
                return true;
        }
        return false;
    }

    /**
     * Packshots always use the catalog packshot type and pass absent for both optional arguments.
     */
    private void loadPackshotImage(AssetDetailModel assetModel) {
        // Called before setAssetInfo on every bind, so a recycled view starts its packshot from a
        // fresh setup.
        packshotModule.initialize();
        packshotModule.setAssetInfo(assetModel,
                Optional.absent(),
                ImageUrlGeneratorModule.imageUrlGenerator(),
                ConfigUI.PackshotType.packshotCatalog,
                Optional.absent());
    }
}
