/*
 * Renders one standalone download row: the title, a packshot, a year, duration and rating line, an
 * expiry label, watch progress and a live status text. The constructors store the progress
 * observable, the image URL generator and a time formatter from their modules. onFinishInflate
 * looks up the child views, and initialise binds a download afterwards. The view registers for
 * progress updates under the entitlement's asset id. Each change callback re-renders the status
 * from the download it carries, until a detach or temporary detach unregisters that id.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.download.OnDownloadProgressListener;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.download.DrmDownloadBroadcasterModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.util.RatingsUtils;
import com.welravel.skystore.core.util.time.EntitlementUtils;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.presentation.view.widget.BridgePackshotModule;
import com.welravel.skystore.support.arrow.optional.Optional;

public class MyLibraryDownloadsSingleItemView extends RelativeLayout implements OnDownloadProgressListener {

    private TextView txtTitle;
    private TextView txtStatus;
    private CheckBox checkbox;
    private BridgePackshotModule packshotModule;
    private DrmDownloadObservable drmDownloadObservable;
    /**
     * Key of the progress registration. It is taken from the entitlement's asset id rather than
     * the download id, and set only when the bound download has an entitlement.
     */
    private String assetId;
    private ImageUrlGenerator imageUrlGenerator;
    private TimeFormatter timeFormatter;
    private TextView metaData;
    private ProgressBar movieProgress;
    private TextView txtExpireStatus;
    private View playButton;

    public MyLibraryDownloadsSingleItemView(Context context) {
        super(context);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable(), ImageUrlGeneratorModule.imageUrlGenerator());
        }
    }

    public MyLibraryDownloadsSingleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable(), ImageUrlGeneratorModule.imageUrlGenerator());
        }
    }

    public MyLibraryDownloadsSingleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable(), ImageUrlGeneratorModule.imageUrlGenerator());
        }
    }

    /**
     * Runs only outside layout edit mode; in edit mode all three collaborators stay null.
     */
    private void postConstruct(DrmDownloadObservable drmDownloadObservable, ImageUrlGenerator imageUrlGenerator) {
        this.drmDownloadObservable = drmDownloadObservable;
        this.imageUrlGenerator = imageUrlGenerator;
        this.timeFormatter = TimeFormatterModule.timeFormatter();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        txtTitle = (TextView) findViewById(R.id.txt_content_title);
        txtStatus = (TextView) findViewById(R.id.txt_download_progress);
        checkbox = (CheckBox) findViewById(R.id.selected_checkbox);
        packshotModule = (BridgePackshotModule) findViewById(R.id.img_packshot);
        playButton = findViewById(R.id.play_container);
        movieProgress = (ProgressBar) findViewById(R.id.prg_movie);
        metaData = (TextView) findViewById(R.id.txt_meta_data);
        txtExpireStatus = (TextView) findViewById(R.id.txt_download_expire_label);
    }

    /**
     * Binds the whole row. Everything derived from the entitlement (listener, expiry, progress,
     * packshot, metadata) is skipped when it is null, while the title, status and click handling
     * always run.
     */
    public void initialise(DrmDownload download, final OnClickListener listener, boolean selected) {
        Entitlement entitlement = download.getEntitlement();
        if (entitlement != null) {
            assetId = entitlement.getAssetId();
            // Registration is by asset id, so only updates published under that id reach this row.
            drmDownloadObservable.addDownloadProgressListener(assetId, this);
            setExpiryStatus(entitlement, download);
            AssetProgress assetProgress = AssetProgress.getProgress(entitlement);
            // The (int) cast drops any fractional part of the percentage.
            movieProgress.setProgress((int) assetProgress.getProgressPercentage());
            AssetDetailModel assetDetailModel = entitlement.getContent().getAsset();
            loadPackshotImage(assetDetailModel);
            if (metaData != null) {
                metaData.setText(getMovieMetaLabel(assetDetailModel));
            }
        }
        txtTitle.setText(download.getTitle());

        setStatusText(download);
        txtStatus.setTag(download);
        // Status and play button pass their own views to the listener, each tagged with the
        // download; the checkbox passes itself untagged.
        txtStatus.setOnClickListener(listener);

        checkbox.setChecked(selected);
        checkbox.setOnClickListener(listener);
        playButton.setTag(download);
        playButton.setOnClickListener(listener);
        // Packshot clicks reach the listener as a throwaway View with no id, tagged with the
        // download.
        packshotModule.getPackShotImage().setOnClickListener(v -> {
            View viewFalse = new View(v.getContext());
            viewFalse.setTag(download);
            listener.onClick(viewFalse);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        removeListenerAndPackshotRequest();
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        removeListenerAndPackshotRequest();
        super.onStartTemporaryDetach();
    }

    private void removeListenerAndPackshotRequest() {
        // Removes the single registration under assetId; no image request is cancelled here.
        drmDownloadObservable.removeDownloadProgressListener(assetId, this);
    }

    @Override
    public void onDownloadChanged(DrmDownload download) {
        setStatusText(download);
    }

    /**
     * A deletion leaves the row unchanged.
     */
    @Override
    public void onDownloadDeleted() {
    }

    /**
     * The text is yellow only while DOWNLOADING and grey otherwise. The status view is made
     * visible on every call.
     */
    private void setStatusText(DrmDownload download) {
        // Highlight the status while the item is downloading
        switch (download.getDownloadState()) {
            case DOWNLOADING:
                txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
                break;
            default:
                txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                break;
        }
        txtStatus.setText(download.getDownloadStatusWithSize(getResources()));
        txtStatus.setVisibility(View.VISIBLE);
    }

    private void setExpiryStatus(Entitlement entitlement, DrmDownload download) {
        // Uses the application's resources from MainAppModule rather than this view's own.
        Spanned expiryLabel = EntitlementUtils.getExpiryLabel(MainAppModule.mainApp().getResources(), entitlement, download);
        if (expiryLabel != null) {
            txtExpireStatus.setText(expiryLabel);
            // The content description repeats the label text for accessibility.
            txtExpireStatus.setContentDescription(txtExpireStatus.getText());
            txtExpireStatus.setVisibility(View.VISIBLE);
        } else {
            txtExpireStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Joins year, duration and rating with the movieInfoSpacing string. Year 2012, a 120-minute
     * duration and rating label 15 give the year, the formatter's text for 120 minutes, and 15,
     * with the spacing between each. A year of 0 becomes "0" and is left out.
     */
    private String getMovieMetaLabel(AssetDetailModel assetDetailModel) {
        StringBuilder headBuilder = new StringBuilder();

        int showYear = assetDetailModel.getYear();
        String yearString = String.valueOf(showYear);
        buildHeadText(yearString, headBuilder);

        String movieDurationString = timeFormatter.formatFromMinutes(assetDetailModel.getDuration());
        buildHeadText(movieDurationString, headBuilder);

        String ratingsLabel = RatingsUtils.getLabel(assetDetailModel.getRatings(), getContext());
        buildHeadText(ratingsLabel, headBuilder);

        return headBuilder.toString();
    }

    /**
     * Adds a part unless it is null, empty or exactly "0", and puts the separator only between
     * parts, never first.
     */
    private void buildHeadText(String string, StringBuilder headBuilder) {
        if (string != null && !string.isEmpty()) {
            if (!string.equals("0")) {
                if (headBuilder.length() != 0) {
                    headBuilder.append(getContext().getResources().getString(R.string.movieInfoSpacing));
                }
                headBuilder.append(string);
            }
        }
    }

    /**
     * Re-initialises the packshot, then sets the asset with the download packshot type and both
     * optionals absent.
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
