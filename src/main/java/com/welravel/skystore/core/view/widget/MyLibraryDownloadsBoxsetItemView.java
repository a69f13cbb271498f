/*
 * Renders one boxset row in the downloads library: the boxset title, its packshot, a
 * year-and-rating line, a movie or episode count, and one combined download status for all
 * downloads that share the boxset's asset id. The constructors only store the progress observable,
 * the image URL generator and the context. onFinishInflate then looks up the child views, and
 * initialise must run after both to bind a download. initialise fetches the sibling downloads and
 * subscribes this view to progress updates for each of them; every progress or deletion callback
 * recomputes the combined status from that list. Detaching, whether permanent or temporary,
 * unsubscribes the view from every sibling.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.download.OnDownloadProgressListener;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.download.DrmDownloadBroadcasterModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.util.LocalizationLabels;
import com.welravel.skystore.core.util.MemorySizeFormatter;
import com.welravel.skystore.core.util.RatingsUtils;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.presentation.view.widget.BridgePackshotModule;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class MyLibraryDownloadsBoxsetItemView extends RelativeLayout implements OnDownloadProgressListener {

    private TextView title;
    private TextView txtStatus;
    private CheckBox checkbox;
    /**
     * Holds the sibling downloads of the bound boxset, looked up by asset id. It drives the count,
     * the listener registrations and the combined status, and it is left as it was when a download
     * with no entitlement is bound.
     */
    private List<DrmDownload> downloadList;
    private DrmDownloadObservable drmDownloadObservable;
    private ImageUrlGenerator imageUrlGenerator;
    private TextView metaData;
    /**
     * Context given to the constructor; initialise casts its resources to SkyResources.
     */
    private Context context;
    private TextView txtNoOfEpisodes;
    private BridgePackshotModule packshotModule;

    public MyLibraryDownloadsBoxsetItemView(Context context) {
        super(context);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable(), ImageUrlGeneratorModule.imageUrlGenerator(), context);
        }
    }

    public MyLibraryDownloadsBoxsetItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable(), ImageUrlGeneratorModule.imageUrlGenerator(), context);
        }
    }

    public MyLibraryDownloadsBoxsetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable(), ImageUrlGeneratorModule.imageUrlGenerator(), context);
        }
    }


    public MyLibraryDownloadsBoxsetItemView(Context context, ImageUrlGenerator imageUrlGenerator, DrmDownloadObservable drmDownloadObservable) {
        super(context);
        if (!isInEditMode()) {
            postConstruct(drmDownloadObservable, imageUrlGenerator, context);
        }
    }

    /**
     * Shared by all constructors. It is skipped in layout edit mode, where the module lookups are
     * not made and these fields stay null.
     */
    private void postConstruct(DrmDownloadObservable drmDownloadObservable, ImageUrlGenerator imageUrlGenerator, Context context) {
        this.drmDownloadObservable = drmDownloadObservable;
        this.imageUrlGenerator = imageUrlGenerator;
        this.context = context;
    }

    /**
     * initialise uses these child views without null checks, except metaData, which a layout may
     * leave out.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = (TextView) findViewById(R.id.txt_content_title);
        txtStatus = (TextView) findViewById(R.id.txt_download_progress);
        checkbox = (CheckBox) findViewById(R.id.selected_checkbox);
        packshotModule = (BridgePackshotModule) findViewById(R.id.img_packshot);
        txtNoOfEpisodes = (TextView) findViewById(R.id.txt_no_of_episodes);
        metaData = (TextView) findViewById(R.id.txt_meta_data);
    }

    public void initialise(final DrmDownload download, final OnClickListener listener, boolean selected) {
        title.setText(download.getBoxsetTitle());


        Entitlement entitlement = download.getEntitlement();
        if (entitlement != null) {
            String assetId = entitlement.getAssetId();
            // Drops the listeners of the previously bound list before downloadList is replaced, so
            // a reused row no longer follows the previous boxset's downloads.
            removeListenerAndPackshotRequest();
            downloadList = DownloadsRepositoryModule.downloadsRepository().getDrmdownloadSiblings(assetId);

            AssetDetailModel assetDetailModel = entitlement.getContent().getAsset();
            loadPackshotImage(assetDetailModel);
            if (metaData != null) {
                metaData.setText(getBoxsetMetaLabel(assetDetailModel));
            }
        }

        // Zero when no siblings were found or no list has been loaded yet.
        int totalCount = downloadList != null ? downloadList.size() : 0;
        SkyResources resources = (SkyResources) context.getResources();

        // A Movies section picks the movie labels and any other section picks the episode labels.
        // For example, three siblings in a non-Movies section give episodeCountLabel, with the
        // plural and numEpisodes arguments both built from 3.
        String episodeCountLabelText = (download.getCatalogSectionType() == CatalogSectionType.Movies) ?
                resources.getLocalizedString(R.string.movieCountLabel,
                        SkyLocalization.pluralArg(R.string.moviePlural, totalCount),
                        new LocalizationLabels.Argument[]{SkyLocalization.arg(R.string.numMovies, totalCount)}) :
                resources.getLocalizedString(R.string.episodeCountLabel,
                        SkyLocalization.pluralArg(R.string.episodePlural, totalCount),
                        new LocalizationLabels.Argument[]{SkyLocalization.arg(R.string.numEpisodes, totalCount)});

        txtNoOfEpisodes.setText(episodeCountLabelText);

        checkbox.setChecked(selected);
        checkbox.setOnClickListener(listener);

        // Registers this view once per sibling id. The callbacks don't say which sibling changed,
        // so they recompute from the whole list.
        if (downloadList != null) {
            for (DrmDownload drmDownload : downloadList) {
                drmDownloadObservable.addDownloadProgressListener(drmDownload.getId(), this);
            }
        }

        // Forwards the packshot click as a throwaway View tagged with the download, so the shared
        // listener receives the download through getTag; that view has no id and no parent.
        packshotModule.getPackShotImage().setOnClickListener(v -> {
            View viewFalse = new View(v.getContext());
            viewFalse.setTag(download);
            listener.onClick(viewFalse);
        });
        // setProgressText loops over downloadList, so it is only called when a list exists.
        if (downloadList != null) {
            setProgressText();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes before leaving the window, so progress updates stop reaching a row that is
        // no longer shown.
        removeListenerAndPackshotRequest();
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        // Temporary detach unsubscribes as well; only a later initialise registers again.
        removeListenerAndPackshotRequest();
        super.onStartTemporaryDetach();
    }

    /**
     * Removes this view as progress listener for every sibling id; with no list loaded it does
     * nothing.
     */
    private void removeListenerAndPackshotRequest() {
        if (downloadList != null) {
            for (DrmDownload drmDownload : downloadList) {
                drmDownloadObservable.removeDownloadProgressListener(drmDownload.getId(), this);
            }
        }
    }

    @Override
    public void onDownloadChanged(DrmDownload download) {
        // A change to any one sibling refreshes the combined status of the whole boxset.
        setProgressText();
    }

    @Override
    public void onDownloadDeleted() {
        // A deletion refreshes the status from the list already held, which is not reloaded here.
        setProgressText();
    }

    /**
     * Picks one status for the boxset. The text is empty when every sibling is downloaded, which
     * includes an empty list. Otherwise the first state found in any sibling wins, in this order:
     * waiting for network, waiting for locale, downloading, queued, paused or interrupted, failed.
     * For example, [DOWNLOADED, PAUSED, DOWNLOADING] shows the yellow downloading text with the
     * summed size, because DOWNLOADING is checked before PAUSED. If no branch matches, the
     * previous text and colour remain.
     */
    private void setProgressText() {
        boolean allDownloaded = true;
        for (DrmDownload download : downloadList) {
            if (download.getDownloadState() != DownloadState.DOWNLOADED) {
                allDownloaded = false;
                break;
            }
        }

        // Bytes downloaded so far across all siblings; only the downloading and paused texts use
        // it.
        long totalBytes = getSizeOfAllDownloads();

        String size = MemorySizeFormatter.formatSize(totalBytes);
        if (allDownloaded) {
            txtStatus.setText("");
        } else if (checkStateOfAllDownloads(DownloadState.WAITING_FOR_NETWORK)) {
            String waitingForNetwork = context.getString(R.string.notificationWaitingForNetwork);
            txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
            txtStatus.setText(waitingForNetwork);
        } else if (checkStateOfAllDownloads(DownloadState.WAITING_FOR_LOCALE)) {
            String waitingForLocale = context.getString(R.string.notificationWaitingForLocale);
            txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
            txtStatus.setText(waitingForLocale);
        } else if (checkStateOfAllDownloads(DownloadState.DOWNLOADING)) {
            String downloadingBoxset = context.getString(R.string.notificationDownloadingBoxset, size);
            txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
            txtStatus.setText(downloadingBoxset);
        } else if (checkStateOfAllDownloads(DownloadState.QUEUED)) {
            // Queued clears the text but keeps whatever colour an earlier call set.
            txtStatus.setText("");
        } else if (checkStateOfAllDownloads(DownloadState.PAUSED) || checkStateOfAllDownloads(DownloadState.INTERRUPTED)) {
            String downloadPaused = context.getString(R.string.downloadPausedWithSize, size);
            txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
            txtStatus.setText(downloadPaused);
        } else if (checkStateOfAllDownloads(DownloadState.FAILED)) {
            String failedToDownload = context.getString(R.string.downloadFailed);
            txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
            txtStatus.setText(failedToDownload);
        }
    }

    /**
     * Returns true as soon as one download is in the given state, not only when all of them are;
     * an empty list gives false.
     */
    private boolean checkStateOfAllDownloads(DownloadState downloadState) {
        for (DrmDownload download : downloadList) {
            if (download.getDownloadState() == downloadState) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums each sibling's downloaded size in a long; an empty list gives 0.
     */
    private long getSizeOfAllDownloads() {
        long total = 0;
        for (DrmDownload download : downloadList) {
            total += download.getSizeDownloaded();
        }
        return total;
    }

    /**
     * Builds the year and rating line, joined by the movieInfoSpacing string. Year 2015 with
     * rating label 12 gives 2015, the spacing, then 12, while year 0 becomes "0" and is dropped.
     */
    private String getBoxsetMetaLabel(AssetDetailModel assetDetailModel) {
        StringBuilder headBuilder = new StringBuilder();

        int showYear = assetDetailModel.getYear();
        String yearString = String.valueOf(showYear);

        buildHeadText(yearString, headBuilder);

        String ratingsLabel = RatingsUtils.getLabel(assetDetailModel.getRatings(), context);
        buildHeadText(ratingsLabel, headBuilder);
        return headBuilder.toString();
    }

    /**
     * Appends one part, skipping null, empty and "0". The separator is added only when the builder
     * already holds something, so the line never starts with it.
     */
    private void buildHeadText(String yearString, StringBuilder headBuilder) {
        if (yearString != null && !yearString.isEmpty()) {
            if (!yearString.equals("0")) {
                if (headBuilder.length() != 0) {
                    headBuilder.append(context.getResources().getString(R.string.movieInfoSpacing));
                }
                headBuilder.append(yearString);
            }
        }
    }

    /**
     * Resets the packshot, then sets the asset with the download packshot type and both optional
     * arguments absent.
     */
    private void loadPackshotImage(AssetDetailModel showAssetDetailModel) {
        packshotModule.initialize();
        packshotModule.setAssetInfo(
                showAssetDetailModel,
                Optional.absent(),
                imageUrlGenerator,
                ConfigUI.PackshotType.packshotDownload,
                Optional.absent());
    }

}
