/*
 * Renders one download inside a boxset: its title, a bold item label, the duration, an expiry
 * label, a watch progress bar and a status text that follows the download while it runs. The
 * constructors store only the progress observable, onFinishInflate looks up the child views, and
 * initialise then binds a download. initialise also registers this view as listener for that one
 * download id. Progress callbacks re-render the status from the download they carry, and a detach
 * or temporary detach unregisters the id.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.text.Html;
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
import com.welravel.skystore.core.module.model.download.DrmDownloadBroadcasterModule;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.time.EntitlementUtils;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.models.user.entitlement.Entitlement;

public class MyLibraryDownloadsChildItemView extends RelativeLayout implements OnDownloadProgressListener {

    private TextView txtTitle;
    private View buttonPlay;
    private TextView txtStatus;
    private CheckBox checkbox;
    private DrmDownloadObservable drmDownloadObservable;
    private TextView txtBoxsetItemLabel;
    private TextView metaData;
    private TextView txtExpireStatus;
    private ProgressBar movieProgress;
    /**
     * Id registered in initialise and used to unregister; null until the first bind.
     */
    private String downloadId;

    public MyLibraryDownloadsChildItemView(Context context) {
        super(context);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable());
        }
    }

    public MyLibraryDownloadsChildItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable());
        }
    }

    public MyLibraryDownloadsChildItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            postConstruct(DrmDownloadBroadcasterModule.drmDownloadObservable());
        }
    }

    public MyLibraryDownloadsChildItemView(Context context, DrmDownloadObservable drmDownloadObservable) {
        super(context);
        if (!isInEditMode()) {
            postConstruct(drmDownloadObservable);
        }
    }

    /**
     * Skipped in layout edit mode, where the observable stays null.
     */
    private void postConstruct(DrmDownloadObservable drmDownloadObservable) {
        this.drmDownloadObservable = drmDownloadObservable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        txtTitle = (TextView) findViewById(R.id.txt_episode_title);
        txtBoxsetItemLabel = (TextView) findViewById(R.id.txt_boxset_item_label);
        txtStatus = (TextView) findViewById(R.id.txt_download_progress);
        checkbox = (CheckBox) findViewById(R.id.selected_checkbox);
        buttonPlay = findViewById(R.id.play_container);
        movieProgress = (ProgressBar) findViewById(R.id.prg_movie);
        metaData = (TextView) findViewById(R.id.txt_meta_data);
        txtExpireStatus = (TextView) findViewById(R.id.txt_download_expire_label);

    }

    public void initialise(DrmDownload download, final OnClickListener listener, boolean selected, TimeFormatter timeFormatter) {
        checkbox.setChecked(selected);
        checkbox.setOnClickListener(listener);
        txtTitle.setText(download.getTitle());
        // Sends title clicks to the listener as a throwaway View that copies the title's id and is
        // tagged with the download, so the listener can tell a title click apart and read the
        // download.
        txtTitle.setOnClickListener(v -> {
            View viewFalse = new View(v.getContext());
            viewFalse.setId(v.getId());
            viewFalse.setTag(download);
            listener.onClick(viewFalse);
        });

        if (metaData != null) {
            // Reads the total duration as minutes and formats it with the caller's formatter.
            metaData.setText(timeFormatter.formatFromMinutes(download.getTotalDuration()));
        }

        // Wrapping the label in b tags makes Html.fromHtml render it bold.
        Spanned boxsetItemLabel = Html.fromHtml("<b>" + download.getBoxsetItemLabel() + "</b>");
        txtBoxsetItemLabel.setText(boxsetItemLabel);
        downloadId = download.getId();
        // One registration per row, keyed by download id.
        drmDownloadObservable.addDownloadProgressListener(downloadId, this);

        buttonPlay.setTag(download);
        buttonPlay.setOnClickListener(listener);

        Entitlement entitlement = download.getEntitlement();
        if (entitlement != null) {
            setExpiryStatus(entitlement, download);
            AssetProgress assetProgress;
            // Downloads in a boxset compute progress from the download plus the entitlement's
            // playback position and percent; other downloads use the entitlement alone. The (int)
            // cast drops any fraction, so 42.7 shows as 42.
            if (download.belongsToABoxset()) {
                assetProgress = AssetProgress.getProgress(download, entitlement.getPlaybackPositionInSeconds(), entitlement.getProgressPercent());
            } else {
                assetProgress = AssetProgress.getProgress(entitlement);
            }
            movieProgress.setProgress((int) assetProgress.getProgressPercentage());
        }

        setStatusText(download);
        txtStatus.setTag(download);
        // Unlike the title, the status click passes the real view, which was tagged with the
        // download just above.
        txtStatus.setOnClickListener(v -> listener.onClick(v));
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

    /**
     * Unregisters the single id bound last; no other resource is released here.
     */
    private void removeListenerAndPackshotRequest() {
        drmDownloadObservable.removeDownloadProgressListener(downloadId, this);
    }

    @Override
    public void onDownloadChanged(DrmDownload download) {
        setStatusText(download);
    }

    /**
     * A deletion leaves the row as it is.
     */
    @Override
    public void onDownloadDeleted() {
    }

    /**
     * The text is yellow only while DOWNLOADING and grey for every other state; the text itself,
     * including the size, comes from the download.
     */
    public void setStatusText(DrmDownload download) {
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
    }

    private void setExpiryStatus(Entitlement entitlement, DrmDownload download) {
        // Casts the view's resources to SkyResources for EntitlementUtils, so it fails with any
        // other resources type.
        SkyResources resources = (SkyResources) getResources();
        Spanned expiryLabel = EntitlementUtils.getExpiryLabel(resources, entitlement, download);
        if (expiryLabel != null) {
            txtExpireStatus.setText(expiryLabel);
            // Mirrors the label into the content description for accessibility services.
            txtExpireStatus.setContentDescription(txtExpireStatus.getText());
            txtExpireStatus.setVisibility(View.VISIBLE);
        } else {
            // With no label, the view is hidden entirely and gives up its space in the layout.
            txtExpireStatus.setVisibility(View.GONE);
        }
    }

}
