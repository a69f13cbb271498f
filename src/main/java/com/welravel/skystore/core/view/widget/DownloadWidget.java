/*
 * Shows a download icon and a status line for one item, inflated from a layout and recoloured for
 * each download state. setLabel sets the look and also the isDownload flag. onClick uses that flag
 * to send a tap to onDownloadClicked when no download exists, or to onOptionsClicked, with the
 * info text view, when one does. A listener has to be set before an enabled click. In edit mode
 * nothing is inflated, so the child view fields stay null.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;

public class DownloadWidget extends RelativeLayout implements View.OnClickListener {

    /**
     * Applied only in postConstruct when the widget starts disabled; later enable changes do not
     * touch alpha here.
     */
    private static final float ALPHA_DISABLED = 0.2f;
    public static final float ALPHA_ENABLED = 1.0f;

    private ImageView downloadButton;
    private TextView downloadInfo;
    private Listener onClickListener;
    private boolean isDownload;

    public interface Listener {
        void onDownloadClicked(View v);
        void onOptionsClicked(View v);
    }

    public DownloadWidget(Context context) {
        this(context, null);
    }

    public DownloadWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        postConstruct();
    }

    private void postConstruct() {
        if (!isInEditMode()) {
            // attachToRoot true adds the inflated views as children of this layout.
            LayoutInflater.from(getContext()).inflate(R.layout.download_bar, this, true);
            downloadInfo = findViewById(R.id.txt_info_download);
            downloadButton = findViewById(R.id.button_download);
            // The whole layout takes clicks, which onClick below handles.
            setOnClickListener(this);
            if (isEnabled()) {
                setAlpha(ALPHA_ENABLED);
            } else {
                setAlpha(ALPHA_DISABLED);
            }
        }
    }

    /**
     * Null means nothing downloaded: a light blue download label and isDownload false. Otherwise
     * most states are grey, only DOWNLOADING is yellow, and DOWNLOADING, PAUSED and INTERRUPTED
     * add a bold percentage. The child views must already exist, so this cannot run in edit mode.
     */
    public void setLabel(DrmDownload download) {
        Resources resources = getResources();
        if (download == null) {
            downloadInfo.setTextColor(resources.getColor(R.color.light_blue_1));
            downloadButton.setColorFilter(resources.getColor(R.color.light_blue_1),
                    PorterDuff.Mode.SRC_IN);
            downloadInfo.setText(R.string.download);
            isDownload = false;
        } else {
            isDownload = true;
            // A null state would throw NullPointerException at the switch below.
            final DownloadState state = download.getDownloadState();
            // Only the downloading and paused cases use it; 42 gives " <b>42%</b>".
            String percent = " <b>" + download.getPercentageDownloaded() + "%</b>";
            switch (state) {
                case DOWNLOADED:
                    downloadInfo.setTextColor(resources.getColor(R.color.grey));
                    downloadButton.setColorFilter(resources.getColor(R.color.grey),
                            PorterDuff.Mode.SRC_IN);
                    downloadInfo.setText(R.string.downloaded);
                    break;
                case WAITING_FOR_NETWORK:
                    downloadInfo.setTextColor(resources.getColor(R.color.grey));
                    downloadButton.setColorFilter(resources.getColor(R.color.grey),
                            PorterDuff.Mode.SRC_IN);
                    // Html.fromHtml renders any markup inside the string resource.
                    downloadInfo.setText(Html.fromHtml(resources
                            .getString(R.string.notificationWaitingForNetwork)));
                    break;
                case WAITING_FOR_LOCALE:
                    downloadInfo.setTextColor(resources.getColor(R.color.grey));
                    downloadButton.setColorFilter(resources.getColor(R.color.grey),
                            PorterDuff.Mode.SRC_IN);
                    downloadInfo.setText(Html.fromHtml(resources
                            .getString(R.string.notificationWaitingForLocale)));
                    break;
                case DOWNLOADING:
                    downloadInfo.setTextColor(resources.getColor(R.color.yellow));
                    downloadButton.setColorFilter(resources.getColor(R.color.yellow),
                            PorterDuff.Mode.SRC_IN);
                    downloadInfo.setText(Html.fromHtml(resources
                            .getString(R.string.downloading) + percent));
                    break;
                case PAUSED:
                case INTERRUPTED:
                    downloadInfo.setTextColor(resources.getColor(R.color.grey));
                    downloadButton.setColorFilter(resources.getColor(R.color.grey),
                            PorterDuff.Mode.SRC_IN);
                    downloadInfo.setText(Html.fromHtml(resources
                            .getString(R.string.downloadPaused) + percent));
                    break;
                case QUEUED:
                    downloadInfo.setTextColor(resources.getColor(R.color.grey));
                    downloadButton.setColorFilter(resources.getColor(R.color.grey),
                            PorterDuff.Mode.SRC_IN);
                    downloadInfo.setText(Html.fromHtml(resources
                            .getString(R.string.downloadQueued)));
                    break;
                case FAILED:
                    downloadInfo.setTextColor(resources.getColor(R.color.grey));
                    downloadButton.setColorFilter(resources.getColor(R.color.grey),
                            PorterDuff.Mode.SRC_IN);
                    downloadInfo.setText(Html.fromHtml(resources.getString(R.string.downloadFailed)));
                    break;
                case CORRUPTED:
                    downloadInfo.setTextColor(resources.getColor(R.color.grey));
                    downloadButton.setColorFilter(resources.getColor(R.color.grey),
                            PorterDuff.Mode.SRC_IN);
                    downloadInfo.setText(Html.fromHtml(resources
                            .getString(R.string.downloadCorrupted)));
                    break;
                // Other states keep the text and colours from the previous call, while isDownload
                // has already been set to true.
                default:
                    break;
            }
        }
    }

    /**
     * onClick calls this listener without a null check.
     */
    public void setListener(Listener listener) {
        this.onClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (isEnabled()) {
            if (isDownload) {
                // Hands over the info text view, not the clicked view v.
                onClickListener.onOptionsClicked(downloadInfo);
            } else {
                onClickListener.onDownloadClicked(v);
            }
        }
    }
}
