/*
 * An Android row view for one episode of a box set season. It inflates its layout once when
 * constructed, then setData fills in the title, duration, progress bar, play and download controls
 * and description from a programme and an optional entitlement, and registers the view with a
 * shared download observable. Download callbacks refresh the download widget's label, and clicks
 * are passed to an action listener together with the row's position. expand and collapse animate
 * the details section, and detaching drops the download registrations made by the last setData.
 */
package com.welravel.skystore.presentation.pdp.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.download.OnDownloadProgressListener;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.module.model.download.DrmDownloadBroadcasterModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.util.ScreenSize;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.core.view.widget.DownloadWidget;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.video.VideoDetailSub;
import com.welravel.skystore.presentation.pdp.listeners.OnBoxSetSeasonDetailsActionListener;
import com.welravel.skystore.presentation.view.widget.BridgePackshotModule;
import com.welravel.skystore.support.arrow.optional.Optional;

/**
 * One instance acts as the download observable's progress listener and as the download widget's
 * listener, so `this` is handed to both.
 */
public class ExpandingEpisodeDetailsView extends LinearLayout implements OnDownloadProgressListener, DownloadWidget.Listener {

    private View btnPlay;
    private DownloadWidget downloadWidget;
    private TextView txtDuration;
    private TextView title;
    private ProgressBar movieProgress;
    private ImageView imgArrowDown;
    private BridgePackshotModule packShotModule;
    private DrmDownloadObservable drmDownloadObservable;
    private OnBoxSetSeasonDetailsActionListener listener;
    /**
     * The row index sent to the action listener on every play, download and options click. It is
     * read when the click happens, so a later setPosition changes what is reported.
     */
    private int position;
    private TextView txtDescription;
    private LinearLayout layoutDetails;
    /**
     * The programme id from the last setData. It is the key for the first progress registration
     * and for its removal on detach.
     */
    private String assetId;
    /**
     * Set only when the entitlement allows downloads, and null otherwise. Removal clears it, so a
     * second detach skips this key.
     */
    private String entitlementAssetId;
    /**
     * When this is PHONE, setData, expand and collapse leave the description's line limit and
     * ellipsis as the layout defines them.
     */
    private ScreenSize screenSize;

    public ExpandingEpisodeDetailsView(Context context) {
        this(context, null);
    }

    public ExpandingEpisodeDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here or in the four-argument one, and both run setUp with instances
     * taken from the modules.
     */
    public ExpandingEpisodeDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(ScreenSizeModule.screenSize(), DrmDownloadBroadcasterModule.drmDownloadObservable());
    }

    public ExpandingEpisodeDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setUp(ScreenSizeModule.screenSize(), DrmDownloadBroadcasterModule.drmDownloadObservable());
    }

    /**
     * Inflates with attachToRoot true, so the layout's children belong to this LinearLayout and
     * findViewById on this view finds them. Every view field used by setData is assigned here.
     */
    private void setUp(ScreenSize screenSize, DrmDownloadObservable drmDownloadObservable) {
        this.screenSize = screenSize;
        this.drmDownloadObservable = drmDownloadObservable;
        LayoutInflater.from(getContext()).inflate(R.layout.item_box_set_episode_view, this, true);
        layoutDetails = findViewById(R.id.item_details);
        txtDuration = findViewById(R.id.txt_duration);
        title = findViewById(R.id.txt_catalog_title);
        movieProgress = findViewById(R.id.prg_movie);

        btnPlay = findViewById(R.id.btn_action_play);
        downloadWidget = findViewById(R.id.download_widget);
        packShotModule = findViewById(R.id.img_packshot);

        txtDescription = findViewById(R.id.txt_description);
        imgArrowDown = findViewById(R.id.arrow);
    }


    /**
     * A null entitlement gives a preview row: the duration comes from the programme, and the play
     * button, download widget and progress bar are GONE. With an entitlement, the state's actions
     * and flags decide which controls show and whether they are enabled.
     */
    public void setData(ProgrammeDetailsWrapperVO programme, EntitlementContentVO entitlementContent, EntitlementStateVO state, DrmDownload drmDownload, boolean expanded) {
        TimeFormatter timeFormatter = TimeFormatterModule.timeFormatter();
        assetId = programme.getCoreData().getId();
        title.setText(programme.getCoreData().getNumber() + ". " + programme.getCoreData().getTitle());
        if (entitlementContent != null) {
            // A duration of zero or less hides the label; otherwise the minutes are formatted, for
            // example 45 passed to formatFromMinutes.
            if (entitlementContent.getDuration() <= 0) {
                txtDuration.setVisibility(GONE);
            } else {
                txtDuration.setVisibility(VISIBLE);
                txtDuration.setText(timeFormatter.formatFromMinutes(entitlementContent.getDuration()));
            }
            btnPlay.setVisibility(VISIBLE);
            downloadWidget.setVisibility(VISIBLE);
            downloadWidget.setLabel(drmDownload);
            downloadWidget.setListener(this);
            // Registers under the programme id. Detaching removes the listener under this key
            // and under the entitlement's asset id.
            drmDownloadObservable.addDownloadProgressListener(assetId, this);

            // Calls get() on the video without a presence check, so entitled content is expected
            // to carry video data.
            final int playbackPositionInSeconds = entitlementContent.getVideo().get().getPlaybackPositionInSeconds();
            final float progressPercent = entitlementContent.getVideo().get().getProgressPercent();
            AssetProgress assetProgress = AssetProgress.getProgress(entitlementContent.getAssetId(), playbackPositionInSeconds, progressPercent);
            // In entitled rows the bar is INVISIBLE rather than GONE, so it keeps its space. The
            // percentage is cast down to an int, so 37.9 becomes 37.
            if (assetProgress.hasProgress(entitlementContent.getAssetType())) {
                movieProgress.setVisibility(VISIBLE);
                movieProgress.setProgress(((int) assetProgress.getProgressPercentage()));
            } else {
                movieProgress.setVisibility(INVISIBLE);
            }
            // Play shows only when the state offers the PLAY action. In a locale where the content
            // is unavailable it stays visible but disabled.
            if (state.actions().contains(Action.PLAY)) {
                btnPlay.setEnabled(!state.isUnavailableInLocale());
                btnPlay.setVisibility(VISIBLE);
            } else {
                btnPlay.setVisibility(INVISIBLE);
            }
            // A second registration under the entitlement's asset id, so progress reported under
            // either key updates this row.
            if (state.canDownload()) {
                downloadWidget.setEnabled(!state.isUnavailableInLocale());
                downloadWidget.setVisibility(VISIBLE);
                downloadWidget.setListener(this);
                entitlementAssetId = entitlementContent.getAssetId();
                drmDownloadObservable.addDownloadProgressListener(entitlementAssetId, this);
            } else {
                downloadWidget.setVisibility(GONE);
            }

        } else {
            // In the preview branch the duration is hidden only when it is exactly zero.
            if (programme.getCoreData().getDuration() == 0) {
                txtDuration.setVisibility(GONE);
            } else {
                txtDuration.setVisibility(VISIBLE);
                txtDuration.setText(timeFormatter.formatFromMinutes(programme.getCoreData().getDuration()));
            }

            btnPlay.setVisibility(GONE);
            downloadWidget.setVisibility(GONE);
            movieProgress.setVisibility(GONE);
        }

        // Set in both branches, but in preview rows the button is GONE and cannot be clicked. The
        // listener must be set before any click.
        btnPlay.setOnClickListener(view -> listener.onEpisodePlayClicked(position));

        final String description = programme.getCoreData().getShortSynopsis();
        txtDescription.setText(description);
        // On larger screens the expanded flag picks either the full text with an up arrow, or one
        // line ending in an ellipsis with a down arrow.
        if(screenSize != ScreenSize.PHONE) {
            if (expanded) {
                txtDescription.setMaxLines(Integer.MAX_VALUE);
                txtDescription.setEllipsize(null);
                imgArrowDown.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_linear_arrow_up));

            } else {
                txtDescription.setMaxLines(1);
                txtDescription.setEllipsize(TextUtils.TruncateAt.END);
                imgArrowDown.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_linear_arrow_down));
            }
        }
        // Hide the details section once it has been laid out, so it starts collapsed
        layoutDetails.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the details are hidden on only the first
                // layout pass after this setData; each setData adds a new one.
                layoutDetails.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                layoutDetails.setVisibility(GONE);
            }
        });

        loadPackshotImage(programme);

    }

    /**
     * Initialises the packshot module and then gives it the programme with the episode packshot
     * type and both optional arguments absent.
     */
    private void loadPackshotImage(final AssetDetailModel programme) {
        packShotModule.initialize();
        packShotModule.setAssetInfo(programme, Optional.absent(), ImageUrlGeneratorModule.imageUrlGenerator(), ConfigUI.PackshotType.packshotEpisode, Optional.absent());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Registrations are dropped before the view leaves the window, so the observable stops
        // calling back into a detached row.
        removeListenerAndPackshotRequest();
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        // A temporary detach also drops the registrations, so a row that comes back has to go
        // through setData again to receive download updates.
        removeListenerAndPackshotRequest();
        super.onStartTemporaryDetach();
    }


    /**
     * The collapse animation comes from ViewUtils. When it ends, the row turns transparent, the
     * arrow points down, and on larger screens the description goes back to one line, with a
     * relayout to apply it.
     */
    public void collapse() {
        Animation collapse = ViewUtils.getCollapseAnimation(layoutDetails);
        collapse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                if (imgArrowDown != null) {
                    imgArrowDown.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_linear_arrow_down));
                }
                if(screenSize != ScreenSize.PHONE) {
                    txtDescription.setMaxLines(1);
                    requestLayout();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layoutDetails.startAnimation(collapse);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void expand() {
        // Passes the section's current height. Visibility is set at the start of the animation
        // because the section is GONE after the first layout pass.
        Animation expand = ViewUtils.getExpandGoneViewAnimation(layoutDetails, layoutDetails.getHeight());
        expand.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layoutDetails.setVisibility(VISIBLE);
                // The tinted background marks the expanded row; collapse resets it to transparent
                // once its animation ends.
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_blue_1_10));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (imgArrowDown != null) {
                    imgArrowDown.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_linear_arrow_up));
                }
                if(screenSize != ScreenSize.PHONE) {
                    txtDescription.setMaxLines(Integer.MAX_VALUE);
                    requestLayout();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layoutDetails.startAnimation(expand);
    }

    private void removeListenerAndPackshotRequest() {
        // Uses the ids saved by the last setData call, so it only removes the registrations
        // made under those keys.
        drmDownloadObservable.removeDownloadProgressListener(assetId, this);
        // Clearing the id after removal keeps a second detach from removing under a stale key.
        if (entitlementAssetId != null) {
            drmDownloadObservable.removeDownloadProgressListener(entitlementAssetId, this);
            entitlementAssetId = null;
        }
    }


    @Override
    public void onDownloadClicked(View view) {
        listener.onEpisodeDownloadClicked(position);
    }

    @Override
    public void onOptionsClicked(View anchor) {
        listener.onEpisodeOptionsClicked(anchor,position);
    }

    @Override
    public void onDownloadChanged(DrmDownload download) {
        // Called for progress under either registered key and shows the latest download state.
        downloadWidget.setLabel(download);
    }

    @Override
    public void onDownloadDeleted() {
        // A null label is the same value setData passes when there is no download yet.
        downloadWidget.setLabel(null);
    }


    public void setOnActionListener(OnBoxSetSeasonDetailsActionListener listener) {
        // Needed before any click, because the click and widget callbacks call it without a null
        // check.
        this.listener = listener;
    }
}
