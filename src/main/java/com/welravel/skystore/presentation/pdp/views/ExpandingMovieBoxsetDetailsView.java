/*
 * Shows one movie of a box set as an expandable row: title, a year/duration/rating line, synopsis,
 * packshot, watch progress, and play, trailer and download controls above a details section that
 * animates open and shut. The constructors inflate the layout and cache its child views once.
 * initialize then fills the row from the asset, entitlement and download data. Any later click
 * calls the listener given to setOnActionListener, which must be set by then. While
 * downloadAssetId is non-null the row is registered with the download observable; the attach and
 * detach hooks add and remove that registration so it follows the window. setData toggles the
 * details section and fills its cast, director and genre flows.
 */
package com.welravel.skystore.presentation.pdp.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnTextFlowActionListener;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.download.OnDownloadProgressListener;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.HandlerModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.module.util.TextFlowGeneratorModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.util.RatingsUtils;
import com.welravel.skystore.core.util.ScreenSize;
import com.welravel.skystore.core.util.TextFlowGenerator;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.widget.DownloadWidget;
import com.welravel.skystore.core.view.widget.SkyFlowLayout;
import com.welravel.skystore.core.view.widget.SkyProgressSpinner;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.user.video.VideoDetailSub;
import com.welravel.skystore.presentation.pdp.listeners.OnBoxSetMovieListActionListener;
import com.welravel.skystore.presentation.view.widget.BridgePackshotModule;
import com.welravel.skystore.support.arrow.optional.Optional;

public class ExpandingMovieBoxsetDetailsView extends LinearLayout implements OnDownloadProgressListener, DownloadWidget.Listener {

    /**
     * Line cap put back on the description when the details collapse on non-phone screens;
     * expanding lifts it to Integer.MAX_VALUE.
     */
    private static final int MAX_DESCRIPTION_LINES = 3;

    private TextView title;
    private TextView txtDuration;
    private BridgePackshotModule packShotModule;
    private DownloadWidget downloadWidget;
    private ProgressBar movieProgress;
    private TextView txtDescription;
    private TextView txtCast;
    private TextView txtDirector;
    private TextView txtGenre;
    private SkyFlowLayout flowDirectors;
    private SkyFlowLayout flowCast;
    private SkyFlowLayout flowGenre;
    private LinearLayout layoutDetails;
    private View btnPlay;
    private View btnTrailer;

    private TextFlowGenerator textFlowGenerator;
    private View container;
    private View directorsContainer;
    private View genreContainer;
    private View castContainer;
    private SkyProgressSpinner skyProgressSpinner;
    /**
     * Height of the details section, read at the first layout pass after initialize; the expand
     * animation grows the section to it.
     */
    private int detailsHeight;
    /**
     * Set true as soon as expand starts its animation, but false only when the collapse animation
     * ends, so during a collapse it still reads true.
     */
    private boolean expanded;
    /**
     * Index handed back with every listener callback; only setPosition changes it.
     */
    private int position;
    private ImageView imgArrowDown;
    private DrmDownloadObservable downloadObservable;
    // The id this view listens to download progress under, or null while it listens to none.
    private String downloadAssetId;
    private ScreenSize screenSize;
    private OnBoxSetMovieListActionListener onActionListener;
    private Handler handler;

    public ExpandingMovieBoxsetDetailsView(Context context) {
        this(context, null);
    }

    public ExpandingMovieBoxsetDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandingMovieBoxsetDetailsView(Context context,
                                           AttributeSet attrs,
                                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so the collaborators come from the shared modules
        // whichever constructor inflation uses.
        postConstruct(
                TextFlowGeneratorModule.pdpTextFlowGenerator(),
                ScreenSizeModule.screenSize(),
                HandlerModule.mainThreadHandler()
        );

    }

    /**
     * Stores the collaborators, inflates the row layout and caches its children. The casts require
     * the layout's ids to be of these widget types.
     */
    private void postConstruct(TextFlowGenerator textFlowGenerator,
                               ScreenSize screenSize,
                               Handler handler) {
        this.textFlowGenerator = textFlowGenerator;
        this.screenSize = screenSize;
        this.handler = handler;
        // Inflating with this as root adds the layout's views as children of this LinearLayout,
        // which is why the findViewById calls below find them.
        inflate(getContext(), R.layout.item_box_set_movie_details, this);
        this.title = (TextView) findViewById(R.id.txt_catalog_title);
        this.txtDuration = (TextView) findViewById(R.id.txt_year_duration_cert);
        this.layoutDetails = (LinearLayout) findViewById(R.id.item_details);
        this.packShotModule = findViewById(R.id.img_packshot);
        this.downloadWidget = (DownloadWidget) findViewById(R.id.download_widget);
        this.movieProgress = (ProgressBar) findViewById(R.id.prg_movie);
        this.txtDescription = (TextView) findViewById(R.id.txt_description);
        this.txtCast = (TextView) findViewById(R.id.txt_cast);
        this.txtDirector = (TextView) findViewById(R.id.txt_director);
        this.txtGenre = (TextView) findViewById(R.id.txt_genre);
        this.flowDirectors = (SkyFlowLayout) findViewById(R.id.flow_directors);
        this.flowCast = (SkyFlowLayout) findViewById(R.id.flow_cast);
        this.flowGenre = (SkyFlowLayout) findViewById(R.id.flow_genre);
        this.btnPlay = findViewById(R.id.btn_action_play);
        this.btnTrailer = findViewById(R.id.btn_play_trailer);
        this.imgArrowDown = (ImageView) findViewById(R.id.img_down_arrow);
        this.skyProgressSpinner = (SkyProgressSpinner) findViewById(R.id.prg_bar);
        this.directorsContainer = findViewById(R.id.con_directors);
        this.genreContainer = findViewById(R.id.con_genres);
        this.castContainer = findViewById(R.id.con_cast);
        this.container = findViewById(R.id.box_set_container);
    }

    /**
     * Fills the row for one movie and can be called again on the same view. It must run before
     * setData, because setData's expand animation uses the height measured by the layout listener
     * added here.
     */
    public void initialize(OnTextFlowActionListener textFlowActionListener,
                           DrmDownloadObservable downloadObservable,
                           AssetDetailModel assetDetailModel,
                           EntitlementContentVO contentVo,
                           EntitlementStateVO stateVO,
                           DrmDownload download) {
        textFlowGenerator.initialize(textFlowActionListener);
        // A row initialized again stops listening for the title it showed before.
        if (downloadAssetId != null) {
            this.downloadObservable.removeDownloadProgressListener(downloadAssetId, this);
            downloadAssetId = null;
        }
        // Replaced only after the old registration was removed above, since that removal has to
        // reach the observable the row was registered with.
        this.downloadObservable = downloadObservable;
        this.title.setText(assetDetailModel.getTitle());
        this.txtDuration.setText(getDurationYearCertString(assetDetailModel));
        this.txtDescription.setText(assetDetailModel.getShortSynopsis());

        loadPackshotImage(assetDetailModel);
        // May register this row for download progress and set downloadAssetId again, through
        // setDownloadAction.
        setActions(assetDetailModel, contentVo, stateVO, download);

        btnTrailer.setVisibility(assetDetailModel.getTrailerLink().isPresent() ? VISIBLE : GONE);
        // The click reads the link again and calls get. The button can only be clicked when it is
        // visible, which is only when the link was present at this call.
        btnTrailer.setOnClickListener(view -> onActionListener.onTrailerClicked(
                assetDetailModel.getTrailerLink().get().getHRef(), getPosition(), assetDetailModel));

        // Measure the details section once laid out, then hide it until expanded
        layoutDetails.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                detailsHeight = layoutDetails.getHeight();
                // Removing itself keeps later layout passes, such as those during the expand
                // animation, from overwriting detailsHeight or hiding the section again.
                layoutDetails.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutDetails.setVisibility(GONE);
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A row put back in the window without being initialized again listens again.
        if (downloadAssetId != null) {
            downloadObservable.addDownloadProgressListener(downloadAssetId, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The observable keeps no row that has left the window.
        if (downloadAssetId != null) {
            downloadObservable.removeDownloadProgressListener(downloadAssetId, this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDownloadClicked(View view) {
        // DownloadWidget callback; the widget only has this row as its listener when
        // setDownloadAction found the title downloadable.
        onActionListener.onDownloadClicked(getPosition());
    }

    @Override
    public void onOptionsClicked(View view) {
        onActionListener.onMoreClicked(view, getPosition());
    }

    private void setActions(AssetDetailModel assetDetailModel,
                            EntitlementContentVO contentVo,
                            EntitlementStateVO stateVo,
                            DrmDownload download) {
        // No entitlement content: play and progress become INVISIBLE so they keep their space, the
        // download widget is removed, and handlers are cleared so a row initialized again keeps
        // none from its last title.
        if (contentVo == null){
            btnPlay.setVisibility(View.INVISIBLE);
            movieProgress.setVisibility(View.INVISIBLE);
            downloadWidget.setVisibility(View.GONE);
            downloadWidget.setLabel(null);
            btnPlay.setOnClickListener(null);
            downloadWidget.setListener(null);
        }else {
            // This branch relies on contentVo having a video and on stateVo being non-null.
            setMovieProgressBarPosition(contentVo, assetDetailModel);
            setPlaybackAction(stateVo);
            setDownloadAction(stateVo, download, assetDetailModel);
        }
    }

    /**
     * Toggles the details and refreshes their text. The first call expands, the next collapses,
     * and so on. A missing catalog section is passed to the genre flow as null.
     */
    public void setData(AssetDetailModel assetDetailModel) {
        expand();
        CatalogSectionType type =
                assetDetailModel.getCatalogSection().isPresent()
                        ? assetDetailModel.getCatalogSection().get()
                        : null;
        txtDuration.setText(getDurationYearCertString(assetDetailModel));
        txtDescription.setText(assetDetailModel.getShortSynopsis());
        textFlowGenerator.generateCastFlow(getContext(), assetDetailModel.getActors(), flowCast, castContainer, txtCast);
        textFlowGenerator.generateDirectorsFlow(getContext(), assetDetailModel.getDirectors(), flowDirectors, directorsContainer, txtDirector);
        textFlowGenerator.generateGenreFlow(getContext(), assetDetailModel.getGenres(), flowGenre, genreContainer, txtGenre, type, Optional.absent());
    }

    /**
     * true shows the spinner only after the configured delay; false hides it and cancels a pending
     * show, so work that ends before the delay never shows the spinner.
     */
    public void setProgress(boolean present) {
        if (present) {
            handler.postDelayed(
                    displayProgressRunnable,
                    MainAppModule.resources().getInteger(R.integer.show_progress_delay_ms)
            );
        } else {
            skyProgressSpinner.setVisibility(GONE);
            handler.removeCallbacks(displayProgressRunnable);
        }
    }

    /**
     * One shared instance, so removeCallbacks in setProgress can cancel exactly the callback
     * postDelayed queued.
     */
    final Runnable displayProgressRunnable = new Runnable() {
        @Override
        public void run() {
            skyProgressSpinner.setVisibility(VISIBLE);
        }
    };

    @Override
    public void onDownloadChanged(DrmDownload download) {
        // Progress updates from the observable refresh the widget label.
        downloadWidget.setLabel(download);
    }

    @Override
    public void onDownloadDeleted() {
        // A null label is what the widget is given when there is no download.
        downloadWidget.setLabel(null);
    }

    /**
     * Joins the year, the duration and the rating label, with movieInfoSpacing between parts. The
     * duration is added only when above zero. Example: year 2010, duration 95 and a rating label R
     * give "2010", spacing, the formatted 95 minutes, spacing, "R". With duration 0 the result is
     * "2010", spacing, "R". The year is always added, since String.valueOf never yields an empty
     * string.
     */
    private String getDurationYearCertString(AssetDetailModel assetDetailModel) {
        StringBuilder sb = new StringBuilder();

        buildHeadText(String.valueOf(assetDetailModel.getYear()), sb);
        if (assetDetailModel.getDuration() > 0) {
            buildHeadText(TimeFormatterModule.timeFormatter().formatFromMinutes(assetDetailModel.getDuration()), sb);
        }
        buildHeadText(RatingsUtils.getLabel(assetDetailModel.getRatings(), getContext()), sb);

        return sb.toString();
    }

    /**
     * Null or empty parts are skipped. The spacing goes only between two parts, never at the
     * start.
     */
    private void buildHeadText(String text, StringBuilder sb) {
        if (text != null && !text.isEmpty()) {
            if (sb.length() != 0) {
                sb.append(getResources().getString(R.string.movieInfoSpacing));
            }
            sb.append(text);
        }
    }

    /**
     * Runs the collapse animation. The background, the arrow, the expanded flag and the
     * description line cap are all reset only when it ends.
     */
    public void collapse() {
        Animation anim = ViewUtils.getCollapseAnimation(layoutDetails);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                setExpanded(false);
                if (imgArrowDown != null) {
                    imgArrowDown.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.ic_linear_arrow_down));
                }
                // Phones leave the description's line limit as the layout set it.
                if (screenSize != ScreenSize.PHONE) {
                    txtDescription.setMaxLines(MAX_DESCRIPTION_LINES);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        this.layoutDetails.startAnimation(anim);
    }

    /**
     * A call while expanded collapses instead, which makes setData a toggle.
     */
    private void expand() {
        if (isExpanded()) {
            collapse();
            return;
        }

        container.setBackgroundColor(getResources().getColor(R.color.light_blue_1_10));
        // Grows the GONE section up to the height measured after initialize.
        final Animation anim = ViewUtils.getExpandGoneViewAnimation(layoutDetails, detailsHeight);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The section is GONE until now, so it must be made visible for the animation to
                // show.
                layoutDetails.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (imgArrowDown != null) {
                    imgArrowDown.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.ic_linear_arrow_up));
                }
                if (screenSize != ScreenSize.PHONE){
                    txtDescription.setMaxLines(Integer.MAX_VALUE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        layoutDetails.startAnimation(anim);
        // Set at once rather than at the end of the animation, so a second call during the
        // expansion starts a collapse.
        setExpanded(true);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Lets a caller refresh the download label directly, outside the observable's updates.
     */
    public void setDownloadLabel(DrmDownload drmDownload) {
        this.downloadWidget.setLabel(drmDownload);
    }

    public void setOnActionListener(OnBoxSetMovieListActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    private void loadPackshotImage(AssetDetailModel assetDetailModel){
        packShotModule.initialize();
        packShotModule.setAssetInfo(assetDetailModel, Optional.absent(), ImageUrlGeneratorModule.imageUrlGenerator(),
                ConfigUI.PackshotType.packshotMovieBoxset, Optional.absent());
    }

    /**
     * Builds an AssetProgress from the stored position in seconds and the progress percent.
     * Whether the bar shows is decided by that object with the asset type, or null when the type
     * is absent. The percentage is cut to an int, so 42.9 shows as 42.
     */
    private void setMovieProgressBarPosition(EntitlementContentVO contentVo, AssetDetailModel assetDetailModel) {
        VideoDetailSub videoDetailSub = contentVo.getVideo().get();

        int watchedSeconds = videoDetailSub.getPlaybackPositionInSeconds();
        float percent = videoDetailSub.getProgressPercent();

        AssetProgress assetProgress = AssetProgress.getProgress(contentVo.getAssetId(), watchedSeconds, percent);

        if (assetProgress.hasProgress(assetDetailModel.getAssetType().isPresent() ? assetDetailModel.getAssetType().get() : null)) {
            movieProgress.setVisibility(View.VISIBLE);
            movieProgress.setProgress((int) (assetProgress.getProgressPercentage()));
        } else {
            movieProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Visibility and enabled state are reset first because a row initialized again may have
     * changed them. With PLAY the click is wired. Without PLAY, a title unavailable in the locale
     * keeps a disabled button and any other title hides it.
     */
    private void setPlaybackAction(EntitlementStateVO stateVo) {
        btnPlay.setVisibility(VISIBLE);
        btnPlay.setEnabled(true);

        if (!stateVo.actions().contains(Action.PLAY)) {
            if (stateVo.isUnavailableInLocale()) {
                btnPlay.setEnabled(false);
            } else {
                btnPlay.setVisibility(View.INVISIBLE);
            }
        } else {
            btnPlay.setOnClickListener(view -> onActionListener.onPlayClicked(getPosition()));
        }
    }

    /**
     * When the title cannot be downloaded the widget is removed and nothing is registered, so
     * downloadAssetId stays null after initialize cleared it.
     */
    private void setDownloadAction(EntitlementStateVO stateVo, DrmDownload download, AssetDetailModel model) {
        if (stateVo.canDownload()) {
            downloadWidget.setVisibility(VISIBLE);
            downloadWidget.setLabel(download);
            downloadWidget.setListener(this);
            // Registers this view for progress of the model's id. Updates then arrive through
            // onDownloadChanged and onDownloadDeleted while the view is in the window.
            downloadAssetId = model.getId();
            downloadObservable.addDownloadProgressListener(downloadAssetId, this);
        } else {
            downloadWidget.setVisibility(View.GONE);
        }
    }

}
