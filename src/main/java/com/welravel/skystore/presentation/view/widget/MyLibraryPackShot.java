/*
 * Shows a library tile that extends the base pack shot with a watch-progress bar and a status line
 * for availability, rental expiry and DRM download state. Attaching to a window subscribes to the
 * download observable under the entitlement's asset id and then calls setState, and detaching
 * unsubscribes. setState and both listener callbacks all end in setEntitlementState, which picks
 * one status branch in a fixed priority order. initialize must have run, and
 * setDownloadsRepository must have been called, before setState, because the builder, observable
 * and repository are used there without null checks. The entitlement and assetDetail fields are
 * inherited and filled by setCatalogInfo or updateEntitlement.
 */
package com.welravel.skystore.presentation.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.download.OnDownloadProgressListener;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.builder.EntitlementStateBuilderModule;
import com.welravel.skystore.core.module.model.download.DrmDownloadBroadcasterModule;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.util.time.EntitlementUtils;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.List;

public class MyLibraryPackShot extends PackShot implements OnDownloadProgressListener {

    private ProgressBar progressBar;
    private TextView statusTextView;
    private EntitlementStateBuilder entitlementStateBuilder;
    private DrmDownloadObservable downloadObservable;
    /**
     * Guards against registering twice and against removing a listener that was never added.
     */
    private boolean listenerRegistered;
    /**
     * Keeps the id used at registration so removal uses the same key even if updateEntitlement has
     * replaced the entitlement in between.
     */
    private String listenerDownloadId = null;
    private Resources resources;
    private DownloadsRepository downloadsRepository;

    public MyLibraryPackShot(Context context) {
        this(context, null);
    }

    public MyLibraryPackShot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLibraryPackShot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listenerRegistered = false;
        // These ids are looked up in the layout the base constructor has already inflated into
        // this view.
        statusTextView = findViewById(R.id.pack_shot_status);
        progressBar = findViewById(R.id.pack_shot_progress_bar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no entitlement yet, no listener is registered and setState only clears the content
        // description.
        if (entitlement != null) {
            addDownloadListener(entitlement.getAssetId());
        }
        setState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unsubscribing here stops the observable from holding and updating a view that is off
        // screen.
        removeDownloadListener();
    }

    @Override
    public void initialize() {
        super.initialize();
        // Dependencies come from module singletons, so this must run before onAttachedToWindow or
        // setState touch them.
        this.downloadObservable = DrmDownloadBroadcasterModule.drmDownloadObservable();
        this.entitlementStateBuilder = EntitlementStateBuilderModule.entitlementStateBuilder();
        // Cached for setStatusTextView, which builds every status string from it.
        this.resources = getResources();
    }

    @Override
    public void reset() {
        super.reset();
    }

    public void setDownloadsRepository(DownloadsRepository downloadsRepository) {
        this.downloadsRepository = downloadsRepository;
    }

    public void setState() {
        // Clearing first means the comma append in setStatusContentDescription only builds on text
        // set during this pass, not on earlier refreshes.
        statusTextView.setContentDescription("");
        if (this.entitlement != null) {
            AssetProgress assetProgress = AssetProgress.getProgress(this.entitlement);
            // A missing asset type is treated as Programme when deciding whether there is watch
            // progress to show.
            if (assetProgress.hasProgress(this.assetDetail.getAssetType().or(AssetType.Programme))) {
                showProgress(assetProgress);
            } else {
                hideProgress();
            }
            EntitlementStateVO entitlementStateVO = entitlementStateBuilder.getState(EntitlementVO.convert(this.entitlement), null, null);
            // For a type matching Boxset, the first child download from the sibling lookup stands
            // for the whole set; otherwise the download stored under the entitlement's own asset
            // id is used, which may be null.
            DrmDownload drmDownload = AssetType.Boxset.equals(this.assetDetail.getAssetType()) ? getChildDrmDownload(this.entitlement.getAssetId()) : downloadsRepository.getDownloadForId(this.entitlement.getAssetId());
            setEntitlementState(this.entitlement, entitlementStateVO, drmDownload);
        }
    }

    public void updateEntitlement(Entitlement entitlement) {
        this.entitlement = entitlement;
    }

    /**
     * Branches are checked in priority order: unavailable in locale, unavailable on device,
     * rented, has a download record, then label only. The two availability branches are skipped
     * for an item that is a download whose state is DOWNLOADED. For example, a rented title that
     * is unavailable in the locale but fully downloaded falls through to the rented branch.
     */
    private void setEntitlementState(Entitlement entitlement, EntitlementStateVO entitlementStateVO, DrmDownload drmDownload) {
        if (entitlementStateVO.isUnavailableInLocale()
                && (!entitlementStateVO.isDownload()
                || drmDownload == null
                || drmDownload.getDownloadState() != DownloadState.DOWNLOADED)) {
            // A purchased title gets only a padlock with no text; otherwise the expiry label is
            // shown with a padlock. Either way, the error message is recorded for analytics and
            // appended to the accessibility description.
            if (entitlementStateVO.isPurchased()) {
                AnalyticsForErrorMessage.MY_LIBRARY_ERROR_POS_PURCHASE.setAnalyticsMessageForErrors();
                setLockedStatus();
                setStatusContentDescription(AnalyticsForErrorMessage.MY_LIBRARY_ERROR_POS_PURCHASE.getMessage());
            } else {
                setExpiryStatus(entitlement, drmDownload, true /*showlock*/);
                AnalyticsForErrorMessage.MY_LIBRARY_ERROR_PRE_PURCHASE.setAnalyticsMessageForErrors();
                setStatusContentDescription(AnalyticsForErrorMessage.MY_LIBRARY_ERROR_PRE_PURCHASE.getMessage());
            }
        } else if (entitlementStateVO.isUnavailableOnDevice()
                && (!entitlementStateVO.isDownload()
                || drmDownload == null
                || drmDownload.getDownloadState() != DownloadState.DOWNLOADED)) {
            if (entitlementStateVO.isPurchased()) {
                setLockedStatus();
                AnalyticsForErrorMessage.MY_LIBRARY_ERROR_POS_PURCHASE.setAnalyticsMessageForErrors();
                setStatusContentDescription(AnalyticsForErrorMessage.MY_LIBRARY_ERROR_POS_PURCHASE.getMessage());
            } else {
                setExpiryStatus(entitlement, drmDownload, true/*showLock*/);
                AnalyticsForErrorMessage.MY_LIBRARY_ERROR_PRE_PURCHASE.setAnalyticsMessageForErrors();
                setStatusContentDescription(AnalyticsForErrorMessage.MY_LIBRARY_ERROR_PRE_PURCHASE.getMessage());
            }
        } else if (entitlementStateVO.isRented()) {
            // For rentals, an active or paused download takes precedence over the expiry label.
            if (drmDownload != null && (drmDownload.isDownloading() || drmDownload.isPaused())) {
                setDownloadStatus(drmDownload);
            } else {
                setExpiryStatus(entitlement, drmDownload, false /*showLock*/);
                showLabelAndStatus();
            }
        } else if (drmDownload != null) {
            // When the item is not treated as being downloaded, the status is hidden even though a
            // download record exists.
            if (isNotBeingDownloaded(entitlementStateVO, entitlement, drmDownload)) {
                showLabelOnly();
            } else if (assetDetail != null && AssetType.Boxset.equals(assetDetail.getAssetType().or(AssetType.Programme))) {
                setBoxsetDownloadStatus(drmDownload);
            } else {
                setDownloadStatus(drmDownload);
            }
        } else {
            showLabelOnly();
        }
    }

    /**
     * Returns the first sibling in the order the repository gives them, or null when the list is
     * empty.
     */
    private DrmDownload getChildDrmDownload(String boxsetAssetId) {
        List<DrmDownload> downloads = downloadsRepository.getDrmdownloadSiblings(boxsetAssetId);
        if (downloads.size() > 0) {
            return downloads.get(0);
        }
        return null;
    }

    private boolean isNotBeingDownloaded(EntitlementStateVO entitlementStateVO, Entitlement entitlement, DrmDownload drmDownload) {

        //In boxset scenario, we shouldn't depend on entitlementStateVO as entitlementStateVO is related to boxset rather than its children, so again if we find drmDownload != null
        //then assume that it is a download and then check if it has actual license in store then assume that item is not being downloaded.
        if (AssetType.Boxset.equals(assetDetail.getAssetType())) {
            // For a boxset this returns false only when both the license expiry and the store
            // expiry strings are blank; the drmDownload null test cannot fail here, because the
            // caller passes a non-null download.
            return !(drmDownload != null && Strings.isBlank(entitlement.getLicenseExpires()) && Strings.isBlank(entitlement.getExpireOnStoreDate()));
        } else {
            return !entitlementStateVO.isDownload();
        }
    }

    private void setLockedStatus() {
        statusTextView.setText("");
        statusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_padlock, 0);
    }

    /**
     * Builds "existing,message" when a status description is already present, so screen readers
     * hear the expiry text followed by the error.
     */
    private void setStatusContentDescription(String analyticsMessageDescription) {
        if (!TextUtils.isEmpty(statusTextView.getContentDescription().toString())) {
            // the content description already holds a status value, so append the message to it
            statusTextView.setContentDescription(statusTextView.getContentDescription() + "," + analyticsMessageDescription);
        } else {
            statusTextView.setContentDescription(analyticsMessageDescription);
        }

    }

    private void setExpiryStatus(Entitlement entitlement, DrmDownload drmDownload, boolean showLock) {
        // When getExpiryLabel returns null, the text from the previous bind stays on screen, and
        // the description is copied from whatever text is there.
        Spanned spanned = EntitlementUtils.getExpiryLabel(MainAppModule.mainApp().getResources(), entitlement,
                drmDownload);
        if (spanned != null) {
            statusTextView.setText(spanned);
            statusTextView.setContentDescription(statusTextView.getText());
        }
        statusTextView.setContentDescription(statusTextView.getText());
        if (showLock) {
            // The padlock goes in the right-hand compound drawable slot; passing all zeros removes
            // any padlock left from an earlier state.
            statusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_padlock, 0);
        } else {
            statusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        statusTextView.setVisibility(View.VISIBLE);
    }

    /**
     * With the status hidden, the title may use two lines; showLabelAndStatus reverses this to one
     * title line and two status lines.
     */
    private void showLabelOnly() {
        statusTextView.setVisibility(View.GONE);
        this.textView.setMaxLines(2);

    }

    private void showLabelAndStatus() {
        this.textView.setVisibility(View.VISIBLE);
        this.statusTextView.setVisibility(View.VISIBLE);
        this.statusTextView.setMaxLines(2);
        this.textView.setMaxLines(1);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setContentDescription("");
    }

    public void showProgress(AssetProgress assetProgress) {
        progressBar.setVisibility(View.VISIBLE);
        // The percentage is truncated to an int, so 42.7 shows as 42, and the description becomes
        // "42" followed by the percentWatched string.
        progressBar.setProgress((int) assetProgress.getProgressPercentage());
        progressBar.setContentDescription((int) assetProgress.getProgressPercentage() + getResources().getString(R.string.percentWatched));
    }

    @Override
    public void onDownloadChanged(DrmDownload drmDownload) {
        EntitlementStateVO entitlementStateVO = entitlementStateBuilder.getState(EntitlementVO.convert(this.entitlement), null, null);
        setEntitlementState(this.entitlement, entitlementStateVO, drmDownload);
    }

    @Override
    public void onDownloadDeleted() {
        EntitlementStateVO entitlementStateVO = entitlementStateBuilder.getState(EntitlementVO.convert(this.entitlement), null, null);
        // Passing null download makes setEntitlementState fall back to the expiry label for
        // rentals, or to the label only.
        setEntitlementState(this.entitlement, entitlementStateVO, null);
    }

    private void setDownloadStatus(DrmDownload drmDownload) {
        DownloadState downloadState = drmDownload.getDownloadState();
        int percentage = drmDownload.getPercentageDownloaded();
        // The bold percentage is added when it is above zero or the state is DOWNLOADING or
        // WAITING_FOR_NETWORK. For example, DOWNLOADING at 0 gives " <b>0%</b>", while QUEUED at 0
        // gives "".
        String percentageText = percentage > 0 || downloadState == DownloadState.DOWNLOADING || downloadState == DownloadState.WAITING_FOR_NETWORK ? " <b>" + percentage + "%</b>" : "";
        // A state with no case here leaves the status view exactly as it was.
        switch (downloadState) {
            case INTERRUPTED:
            case PAUSED:
                setStatusTextView(R.color.grey, R.string.downloadPaused, percentageText);
                break;
            case QUEUED:
                setStatusTextView(R.color.grey, R.string.downloadQueued, percentageText);
                break;
            case DOWNLOADING:
                setStatusTextView(R.color.yellow, R.string.downloading, percentageText);
                break;
            case WAITING_FOR_NETWORK:
                setStatusTextView(R.color.grey, R.string.notificationWaitingForNetwork);
                break;
            case WAITING_FOR_LOCALE:
                setStatusTextView(R.color.grey, R.string.notificationWaitingForLocale);
                break;
            case FAILED:
                setStatusTextView(R.color.grey, R.string.failed);
                break;
            case CORRUPTED:
                setStatusTextView(R.color.grey, R.string.downloadCorrupted);
                break;
            case DOWNLOADED:
                setStatusTextView(R.color.grey, R.string.downloaded);
                break;
        }
    }

    /**
     * Combines the states of every sibling under the box set id in priority order: waiting for
     * network, waiting for locale, downloading, queued, paused or interrupted, failed, downloaded.
     * For example, one child DOWNLOADED and one QUEUED shows "queued". If no sibling matches any
     * of these states, the status is left unchanged.
     */
    private void setBoxsetDownloadStatus(DrmDownload boxsetChildDrm) {
        List<DrmDownload> downloads = downloadsRepository.getDrmdownloadSiblings(boxsetChildDrm.getBoxSetAssetId());
        if (checkIfAnyDownloadContainState(DownloadState.WAITING_FOR_NETWORK, downloads)) {
            setStatusTextView(R.color.yellow, R.string.notificationWaitingForNetwork);
        } else if (checkIfAnyDownloadContainState(DownloadState.WAITING_FOR_LOCALE, downloads)) {
            setStatusTextView(R.color.yellow, R.string.notificationWaitingForLocale);
        } else if (checkIfAnyDownloadContainState(DownloadState.DOWNLOADING, downloads)) {
            setStatusTextView(R.color.yellow, R.string.downloading);
        } else if (checkIfAnyDownloadContainState(DownloadState.QUEUED, downloads)) {
            setStatusTextView(R.color.grey, R.string.downloadQueued);
        } else if (checkIfAnyDownloadContainState(DownloadState.PAUSED, downloads) || checkIfAnyDownloadContainState(DownloadState.INTERRUPTED, downloads)) {
            setStatusTextView(R.color.grey, R.string.downloadPaused);
        } else if (checkIfAnyDownloadContainState(DownloadState.FAILED, downloads)) {
            setStatusTextView(R.color.yellow, R.string.failed);
        } else if (checkIfAnyDownloadContainState(DownloadState.DOWNLOADED, downloads)) {
            // The status is hidden only once no sibling is in any earlier state.
            statusTextView.setVisibility(View.GONE);
        }
    }

    private void setStatusTextView(int textColor, int textResourceId, String percentageText) {
        statusTextView.setTextColor(ContextCompat.getColor(getContext(), textColor));
        // The resource string is joined to the percentage markup before HTML parsing, so the <b>
        // tags render as bold.
        statusTextView.setText(Html.fromHtml(resources.getString(textResourceId) + percentageText));
        statusTextView.setContentDescription(statusTextView.getText());
        // Every text status also forces both the title and the status to be visible.
        showLabelAndStatus();

    }

    private void setStatusTextView(int textColor, int textResourceId) {
        setStatusTextView(textColor, textResourceId, "");
    }

    /**
     * Stops at the first match; an empty list returns false.
     */
    private boolean checkIfAnyDownloadContainState(DownloadState downloadState, List<DrmDownload> downloads) {
        for (DrmDownload download : downloads) {
            if (download.getDownloadState() == downloadState) {
                return true;
            }
        }
        return false;

    }

    private void addDownloadListener(String downloadId) {
        // While a listener is registered, a call with a different id is ignored until
        // removeDownloadListener runs.
        if (!listenerRegistered) {
            listenerRegistered = true;
            listenerDownloadId = downloadId;
            downloadObservable.addDownloadProgressListener(downloadId, this);
        }
    }

    private void removeDownloadListener() {
        if (listenerRegistered) {
            listenerRegistered = false;
            downloadObservable.removeDownloadProgressListener(listenerDownloadId, this);

        }
    }

}
