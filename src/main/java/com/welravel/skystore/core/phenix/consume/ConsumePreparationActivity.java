/*
 * Routes a play, download or cast request to a matching ConsumeController and acts on what that
 * controller reports. Callers build the launch intent with the static factories. onCreate binds
 * the views, and startPreparation reads the extras and may reroute a stream request: to local
 * playback when a finished download exists, or to an error dialog when offline. It then creates
 * the controller and starts it with this activity as both host and PreparationListener. The
 * controller answers through the callbacks here, which open the player or casting player, queue a
 * DRM download, or close the screen, and dialog results and parental PIN validation are forwarded
 * to the same controller.
 */
package com.welravel.skystore.core.phenix.consume;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.BaseActivity;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.controller.listener.OnParentalPinValidatedListener;
import com.welravel.skystore.core.controller.service.DrmDownloadService;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.VideoOptionsVO;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsLogger;
import com.welravel.skystore.core.module.model.analytics.AnalyticsLoggerModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.core.module.view.AnimationModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.core.util.VideoDetailUtils;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.video.PlayNext;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.Log;

public class ConsumePreparationActivity extends BaseActivity implements AlertDialogResultListener, OnParentalPinValidatedListener, PreparationListener {
    /**
     * Intent extra keys, written by the factory methods below and read back in startPreparation
     * and onPlaybackPreparationCompleted.
     */
    public static final String PARAM_PLAYABLE_ASSET = "playableAsset";
    public static final String PARAM_INITIAL_ACTION = "initialAction";
    public static final String PARAM_ENTITLEMENT = "entitlement";
    public static final String PARAM_CAMPAIGN = "campaign";
    public static final String PARAM_FROM_BINGE_VIEWING = "fromBingeViewing";
    public static final String PARAM_IS_FULLSCREEN = "isFullscreen";
    /**
     * Prefix of the message wrapped in the exception that onPreparationFail logs for fatal
     * failures.
     */
    public static final String ON_PREPARATION_FAIL_MESSAGE = "On Preparation Fail: ";

    /**
     * Compared with the asset's progress percentage; an asset watched to exactly this value has
     * its progress reset before playback.
     */
    private static final int PROGRESS_COMPLETED = 100;

    private final String TAG = ConsumePreparationActivity.class.getName();
    private final DownloadsRepository downloadsRepository;
    private final AnalyticsLogger analyticsLogger;
    private final TimeFormatter timeFormatter;

    /**
     * The named factories only send StartDownload, PlaybackStream and PlaybackCasting.
     * startPreparation can turn PlaybackStream into PlaybackDownload or CanNotPlayback.
     */
    public enum InitialAction {
        StartDownload,
        PlaybackStream,
        PlaybackDownload,
        PlaybackCasting,
        CanNotPlayback
    }

    /**
     * Assigned once in startPreparation; dialog results and PIN validation are passed to it, and
     * it reports back through the PreparationListener methods below.
     */
    private ConsumeController controller;
    private View consumePrepProgress;
    private ImageView logo;
    private View videoLoadingView;
    /**
     * Set in the animation listener while the logo animation runs, so startAnimating does not
     * restart it mid-run.
     */
    private boolean isAnimating;

    /**
     * Takes its collaborators directly, so they can be supplied from outside instead of from the
     * modules.
     */
    public ConsumePreparationActivity(DownloadsRepository downloadsRepository, AnalyticsLogger analyticsLogger, TimeFormatter timeFormatter) {
        this.downloadsRepository = downloadsRepository;
        this.analyticsLogger = analyticsLogger;
        this.timeFormatter = timeFormatter;
    }

    /**
     * Android creates activities through a no-argument constructor; this one fills the three
     * dependencies from their modules.
     */
    public ConsumePreparationActivity() {
        this(DownloadsRepositoryModule.downloadsRepository(), AnalyticsLoggerModule.analyticsLogger(), TimeFormatterModule.timeFormatter());
    }

    public static Intent getPlaybackPreparationIntent(Context context, AssetPlayable playableAsset, Entitlement entitlement, String campaign, boolean fromBingeViewing) {
        return getConsumePreparationIntent(context, playableAsset, InitialAction.PlaybackStream, entitlement, campaign, fromBingeViewing);
    }

    public static Intent getPlaybackPreparationIntent(Context context, AssetPlayable playableAsset, Entitlement entitlement, String campaign, boolean fromBingeViewing, boolean isFullscreen) {
        return getConsumePreparationIntent(context, playableAsset, InitialAction.PlaybackStream, entitlement, campaign, fromBingeViewing, isFullscreen);
    }

    public static Intent getDownloadPreparationIntent(Context context, AssetPlayable playableAsset, Entitlement entitlement, String campaign) {
        return getConsumePreparationIntent(context, playableAsset, InitialAction.StartDownload, entitlement, campaign, false);
    }

    /**
     * Uses the entitlement that UserOptionUtils prefers for downloads. When none is returned, or
     * the Optional is empty, it falls back to the first entitlement in the content's list.
     */
    public static Intent getDownloadPreparationIntent(Context context, AssetPlayable playableAsset, Optional<UserOptionsContent> userOptionsContent, String campaign) {
        Optional<Entitlement> preferredEntitlement = UserOptionUtils.from(userOptionsContent.get()).getPreferredEntitlementFor(UserOptionUtils.EntitlementActionType.Download);

        Entitlement entitlement = (preferredEntitlement != null && preferredEntitlement.isPresent()) ?
                preferredEntitlement.get() :
                userOptionsContent.get().getEntitlements().get(0);

        return getConsumePreparationIntent(context, playableAsset, InitialAction.StartDownload, entitlement, campaign, false);
    }

    public static Intent getCastingPreparationIntent(Context context, AssetPlayable playableAsset, Entitlement entitlement, String campaign) {
        return getConsumePreparationIntent(context, playableAsset, InitialAction.PlaybackCasting, entitlement, campaign, false);
    }

    /**
     * This variant writes no fullscreen extra, so a later read of PARAM_IS_FULLSCREEN falls back
     * to false.
     */
    public static Intent getConsumePreparationIntent(Context context, AssetPlayable playableAsset, InitialAction initialAction, Entitlement entitlement, String campaign, boolean fromBingeViewing) {
        Intent intent = new Intent(context, ConsumePreparationActivity.class);
        intent.putExtra(PARAM_PLAYABLE_ASSET, playableAsset);
        intent.putExtra(PARAM_INITIAL_ACTION, initialAction);
        intent.putExtra(PARAM_ENTITLEMENT, entitlement);
        intent.putExtra(PARAM_CAMPAIGN, campaign);
        intent.putExtra(PARAM_FROM_BINGE_VIEWING, fromBingeViewing);
        return intent;
    }

    /**
     * Same extras as the variant above, plus the fullscreen flag that
     * onPlaybackPreparationCompleted passes on to the player.
     */
    public static Intent getConsumePreparationIntent(Context context, AssetPlayable playableAsset, InitialAction initialAction, Entitlement entitlement, String campaign, boolean fromBingeViewing, boolean isFullscreen) {
        Intent intent = new Intent(context, ConsumePreparationActivity.class);
        intent.putExtra(PARAM_PLAYABLE_ASSET, playableAsset);
        intent.putExtra(PARAM_INITIAL_ACTION, initialAction);
        intent.putExtra(PARAM_ENTITLEMENT, entitlement);
        intent.putExtra(PARAM_CAMPAIGN, campaign);
        intent.putExtra(PARAM_FROM_BINGE_VIEWING, fromBingeViewing);
        intent.putExtra(PARAM_IS_FULLSCREEN, isFullscreen);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound before startPreparation runs, so callbacks such as
        // showVideoLoadingView find them set.
        setContentView(R.layout.activity_consume_preparation);

        consumePrepProgress = findViewById(R.id.prg_consume_prep);
        videoLoadingView = findViewById(R.id.video_loading_container);
        logo = (ImageView) findViewById(R.id.img_video_loading_logo);
        startPreparation();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Checked on every resume, not only at creation, so the screen closes whenever the main
        // app reports it is not secure.
        if (!MainAppModule.mainApp().isSecure()) {
            finish();
        }
    }

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean resultAction, Bundle bundle) {
        controller.onAlertDialogResult(requestCode, resultCode, resultAction, bundle);
    }

    private void startPreparation() {
        InitialAction initialAction = (InitialAction) getIntent().getSerializableExtra(PARAM_INITIAL_ACTION);
        AssetPlayable playableAsset = getIntent().getParcelableExtra(PARAM_PLAYABLE_ASSET);
        Entitlement entitlement = getIntent().getParcelableExtra(PARAM_ENTITLEMENT);
        String campaign = getIntent().getStringExtra(PARAM_CAMPAIGN);
        boolean fromBingeViewing = getIntent().getBooleanExtra(PARAM_FROM_BINGE_VIEWING, false);
        getIntent().getBooleanExtra(PARAM_IS_FULLSCREEN, false);

        Log.i(TAG, String.format("startPreparation[action:%s] [playableAsset:%s] [entitlement:%s] [campaign:%s]",
            initialAction, playableAsset, entitlement, campaign));

        // Only a stream request is rerouted. For example, if a stream is asked for an asset whose
        // record is DOWNLOADED and physically present, the local copy plays even when offline.
        // With no usable download and no connection, the request becomes CanNotPlayback. With a
        // connection, it stays a stream.
        if (initialAction == InitialAction.PlaybackStream) {
            if (downloadedContentExists(playableAsset.getAssetId())) {
                initialAction = InitialAction.PlaybackDownload;
            } else if (!ConnectivityCheckerModule.androidConnectivityChecker().isConnected()) {
                initialAction = InitialAction.CanNotPlayback;
            }
        }

        switch (initialAction) {
            case StartDownload:
                controller = new ConsumeStartDownloadController(getAnalyticsContext(), entitlement);
                break;
            case PlaybackStream:
                // Each playback path logs its own attempt event to Firebase before its controller
                // is built; starting a download logs none here.
                FirebaseEventLogger.setConsumeStreamAttemptFirebase(playableAsset);
                controller = new ConsumePlaybackStreamingController(getAnalyticsContext(), PostRequestFactoryModule.videoPlayRequestFactory(), timeFormatter, entitlement, campaign);
                break;
            case PlaybackDownload:
                FirebaseEventLogger.setConsumeDownloadAttemptFirebase(playableAsset);
                controller = new ConsumePlaybackDownloadController(entitlement, getAnalyticsContext(), downloadsRepository, timeFormatter, PostRequestFactoryModule.videoPlayRequestFactory());
                break;
            case PlaybackCasting:
                FirebaseEventLogger.setConsumeCastAttemptFirebase(playableAsset);
                controller = new ConsumePlaybackCastingController(getAnalyticsContext(), entitlement, campaign);
                break;
            case CanNotPlayback:
                startActivity(NavigationController.getSkyGenericDialogIntent(
                        getApplicationContext(),
                        R.string.errorCannotConnectToSkystore,
                        R.string.genericANetworkConnectionIsRequired,
                        AlertType.ERROR));
                // The return skips controller.start, because no controller was created for this
                // case.
                finish();
                return;

        }
        // This activity is passed both as the Activity and as the PreparationListener, so the
        // controller's results come back to the callbacks in this class.
        controller.start(this, this, playableAsset, fromBingeViewing);
    }

    @Override
    public void onParentalPinValidated() {
        controller.onParentalPinValidated();
    }

    @Override
    public void cancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void showVideoLoadingView() {
        // Hides the preparation progress indicator and shows the video loading container with the
        // animated logo.
        consumePrepProgress.setVisibility(View.GONE);
        videoLoadingView.setVisibility(View.VISIBLE);
        startAnimating();
    }

    private void startAnimating() {
        if (!isAnimating) {
            Animation rotate = AnimationModule.logoFadeIn();
            // Keeps the logo in the animation's final state after it ends instead of snapping
            // back.
            rotate.setFillAfter(true);
            logo.setAnimation(rotate);
            rotate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Do Nothing
                }
            });
            logo.startAnimation(rotate);
        }
    }

    @Override
    public void onPlaybackPreparationCompleted(AssetPlayable assetPlayable,
                                               Entitlement entitlement,
                                               boolean fromDownload,
                                               String videoSourceUrl,
                                               String licenceUrl,
                                               int bookmarkPosition,
                                               String drmToken,
                                               String ratings,
                                               String synopsis,
                                               String seasonName,
                                               boolean fromTrailer,
                                               PlayNext playNext,
                                               boolean startOver,
                                               int accessType,
                                               String sa,
                                               String cfi,
                                               VideoDetailModel videoDetailModel,
                                               int videoQuality) {
        // Only Entertainment-section assets count as episodic. For any other section, playNext is
        // dropped, so the player receives null and no next item.
        boolean episodic = assetPlayable.getCatalogSectionType() == CatalogSectionType.Entertainment;

        if(!episodic) {
            playNext = null;
        }

        // An asset watched to 100 percent has its progress reset so playback does not resume at
        // the end. The reset asset is written back into this activity's intent so any later read
        // of the extra sees the new progress.
        if (assetPlayable.getProgress().getProgressPercentage() == PROGRESS_COMPLETED) {
            assetPlayable.getProgress().reset();
            getIntent().putExtra(PARAM_PLAYABLE_ASSET, assetPlayable);
        }
        assetPlayable.setVideoSourceUrl(videoSourceUrl);
        assetPlayable.setVideoDetail(videoDetailModel);

        // Sent only within this app process through LocalBroadcastManager, before the player
        // activity is started.
        Intent intent = new Intent("finishActivity.action");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Read here rather than in startPreparation; when the extra is absent it is false.
        boolean isFullscreen = getIntent().getBooleanExtra(PARAM_IS_FULLSCREEN, false);

        startActivity(NavigationController.getPlayerActivityIntent(this,
                assetPlayable,
                entitlement,
                fromDownload,
                accessType,
                drmToken,
                ratings,
                licenceUrl,
                synopsis,
                seasonName,
                fromTrailer,
                playNext,
                startOver,
                episodic,
                false,
                sa,
                cfi,
                videoQuality,
                isFullscreen));
        // Finishing removes this preparation screen, so leaving the player does not return to it.
        finish();
    }

    @Override
    public void onDownloadPreparationCompleted(AssetPlayable asset,
                                               String videoDataEndpoint,
                                               VideoOptionsVO downloadVideoOption,
                                               VideoDetailModel videoDetailModel,
                                               String videoOptionsEndpoint,
                                               String synopsis,
                                               AssetDetailModel coreAsset,
                                               AssetDetailModel boxSetAsset,
                                               Entitlement entitlement,
                                               boolean allow3gDownload) {

        // Asks DrmDownloadService to QUEUE the download, passing the endpoints, asset details,
        // entitlement and the 3G permission the controller collected.
        DrmDownloadService.startService(this,
                NavigationController.getDrmDownloadServiceIntent(this,
                        DrmDownloadServiceCommand.QUEUE,
                        asset.getPdpDetailsEndpoint(),
                        asset.getSeasonId(),
                        videoDataEndpoint,
                        coreAsset,
                        videoDetailModel,
                        videoOptionsEndpoint,
                        synopsis,
                        boxSetAsset,
                        entitlement,
                        asset.getRatings(),
                        allow3gDownload,
                        asset.getAssetId()
                )
        );

        // Analytics report the definition of the video option that was chosen for download.
        // RESULT_OK then tells the caller the download was queued.
        analyticsLogger.fireDownloadStarted(coreAsset, boxSetAsset, asset.getPlayOrigin(), downloadVideoOption.getDefinition());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPlaybackCastingPreparationCompleted(AssetPlayable asset,
                                                      Entitlement entitlement,
                                                      VideoDetailModel videoDetailModel) {
        // Unlike the local player path, the casting path takes the next item from the first
        // PlayNext of the video detail; it is still dropped below for non-episodic assets.
        PlayNext playNext = videoDetailModel.getFirstPlayNext();

        boolean episodic = asset.getCatalogSectionType() == CatalogSectionType.Entertainment;

        if(!episodic) {
            playNext = null;
        }

        if (asset.getProgress().getProgressPercentage() == PROGRESS_COMPLETED) {
            asset.getProgress().reset();
            getIntent().putExtra(PARAM_PLAYABLE_ASSET, asset);
        }
        // The cast source is whatever VideoDetailUtils resolves from the video detail and the
        // stored preferences, not a URL supplied by the controller.
        asset.setVideoSourceUrl(VideoDetailUtils.getDeliveryFilePathOrOverride(videoDetailModel, SkyPreferencesModule.skyPreferences()));
        asset.setVideoDetail(videoDetailModel);

        Intent intent = new Intent("finishActivity.action");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        startActivity(NavigationController.getCastingPlayerActivityIntent(getApplicationContext(),
                asset,
                entitlement.getContent().getAsset(),
                entitlement,
                videoDetailModel,
                playNext,
                episodic,
                false));
        finish();
    }

    @Override
    public void onPreparationFail(String reason, boolean isFatal) {
        // Only fatal failures are logged, as a non-fatal report whose message is the prefix plus
        // the reason, for example "On Preparation Fail: ConsumeStartDownloadController -
        // GENERIC_ERROR". Both kinds close the screen without setting a result, so the caller sees
        // Android's default RESULT_CANCELED.
        if(isFatal) {
            FirebaseEventLogger.logNonFatal(new IllegalStateException(ON_PREPARATION_FAIL_MESSAGE + reason));
        }
        finish();
    }

    @Override
    public void onUserInterrupted() {
        finish();
    }

    private DrmDownload getDrmDownload(String assetId) {
        return downloadsRepository.getDownloadForId(assetId);
    }

    /**
     * All three must hold: a record exists, its file is physically available, and its state is
     * DOWNLOADED. A download still in progress, or one whose file is gone, returns false and the
     * request stays a stream.
     */
    private boolean downloadedContentExists(String assetId) {
        DrmDownload drmDownload = getDrmDownload(assetId);
        return drmDownload != null && drmDownload.isPhysicallyAvailable() &&
                drmDownload.getDownloadState() == DownloadState.DOWNLOADED;
    }
}
