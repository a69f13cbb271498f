/*
 * Plays one asset full screen through the NexPlayer wrapper, gating it behind DRM content lookup,
 * licence rights, screen-mirroring and restricted-app checks. Control flows initializePlay →
 * drmAgentWrapper.getDrmContent → onDrmContentFetched → setupContent → openContent →
 * onAsyncCmdComplete, which starts playback at the saved progress. onCreate builds a list of
 * SkyPlayerBehaviour objects, and every lifecycle and playback event is fanned out to them in list
 * order. Failures from the player, DRM agent, receivers and gestures all go to handleError, which
 * shows one dialog at a time under errorDialogShowing; the dialog's answer comes back through
 * onAlertDialogResult. currentState, drmContent, sessionID and the screen locks are shared by
 * these paths, and onPause tears the player down so onResume must rebuild it.
 */
package com.welravel.skystore.core.controller.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.adobe.mobile.Config;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RateAppController;
import com.welravel.skystore.core.controller.SkyPlayerBehaviourAnalytics;
import com.welravel.skystore.core.controller.SkyPlayerBehaviourBottomBar;
import com.welravel.skystore.core.controller.SkyPlayerBehaviourCloseOnEnd;
import com.welravel.skystore.core.controller.SkyPlayerBehaviourMultiLanguage;
import com.welravel.skystore.core.controller.SkyPlayerBehaviourPlaybackPosition;
import com.welravel.skystore.core.controller.SkyPlayerBehaviourTopBar;
import com.welravel.skystore.core.controller.SkyPlayerBehaviourWatchAgain;
import com.welravel.skystore.core.controller.SkyPlayerBehaviourWatchNext;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.controller.listener.ScreenMirroringListener;
import com.welravel.skystore.core.controller.listener.SkyPlayerBehaviour;
import com.welravel.skystore.core.controller.listener.SkyPlayerController;
import com.welravel.skystore.core.controller.task.DRMLicensesUpdaterTask;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.checker.InstalledAppChecker;
import com.welravel.skystore.core.model.checker.ParentalPinChecker;
import com.welravel.skystore.core.model.checker.ScreenMirroringChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.receiver.Receiver;
import com.welravel.skystore.core.model.receiver.ReceiverListener;
import com.welravel.skystore.core.model.restrictor.ScreenMirroringRestriction;
import com.welravel.skystore.core.model.restrictor.ScreenShotRestriction;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AudioManagerModule;
import com.welravel.skystore.core.module.controller.HandlerModule;
import com.welravel.skystore.core.module.controller.RateAppControllerModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.analytics.ConvivaManager;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.checker.InstalledAppCheckerModule;
import com.welravel.skystore.core.module.model.checker.ParentalPinCheckerModule;
import com.welravel.skystore.core.module.model.checker.ScreenMirroringCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.receiver.ReceiverModule;
import com.welravel.skystore.core.module.model.restrictor.ScreenMirroringRestrictionModule;
import com.welravel.skystore.core.module.model.restrictor.ScreenShotRestrictionModule;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.consume.Blocks.PinCheck;
import com.welravel.skystore.core.phenix.consume.GroupBlock;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.CheckAvailableSpaceUtils;
import com.welravel.skystore.core.util.TestFairy;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.core.view.widget.PlayerGestureListenerOverlay;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.PlayNext;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.player.drm.DrmAgentWrapper;
import com.welravel.skystore.player.listener.DrmContentFetchListener;
import com.welravel.skystore.player.media.NexPlayerWrapper;
import com.welravel.skystore.player.media.PowerManagementPolicy;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.player.module.DrmAgentWrapperModule;
import com.welravel.skystore.player.module.NexPlayerWrapperModule;
import com.welravel.skystore.player.module.PowerManagementModule;
import com.welravel.skystore.support.arrow.collections.Lists;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.FirebaseUtils;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.ThreadUtils;
import com.lanlaza.nexplayerengine.AbstractNexPlayerActivity;
import com.lanlaza.nexplayerengine.NexCaptionRendererForWebVTT;
import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexID3TagInformation;
import com.lanlaza.nexplayerengine.NexID3TagText;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexPlayer.NexErrorCode;
import com.lanlaza.nexplayerengine.NexSessionData;
import com.lanlaza.nexplayerengine.NexVideoRenderer;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMCacheInfo;
import com.lannebex.drmagent.DRMCacheState;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMContentState;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMRights;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java8.util.stream.StreamSupport;

/**
 * Implements many listener interfaces so the player engine, DRM agent, gesture overlay, dialogs,
 * broadcast receivers and behaviours all call back into this one object. Several of these
 * callbacks wrap their work in runOnUiThread before touching views or shared fields.
 */
public class SkyPlayerActivity extends AbstractNexPlayerActivity implements
        View.OnClickListener,
        NexVideoRenderer.IListener,
        DrmContentFetchListener,
        PlayerGestureListenerOverlay.OnPlayBackGestureListener,
        AlertDialogResultListener,
        ReceiverListener,
        SkyPlayerController,
        ScreenMirroringListener,
        AudioManager.OnAudioFocusChangeListener,
        ActivityLifecycleHelper {
    public static final String TAG = "SkyPlayerActivity";
    /**
     * Seconds moved by one skip gesture; onSkip adds it to, or subtracts it from, the current
     * position in whole seconds.
     */
    public static final int SKIP_TIME = 10;
    public static final String SKYSTORE_APPLICATION_NAME = "skystore";
    /**
     * Header name used by initializePlay, which formats it as "X-SkyOTT-Application:
     * skystore|<environment name>|<api key>" and passes the result to the player when it is
     * instantiated.
     */
    public static final String X_SKY_OTT_APPLICATION_HEADER = "X-SkyOTT-Application";

    /**
     * currentState starts at OPENING and becomes RUNNING in onPlaybackStarted, STOPPED in
     * stopPlayback and CLOSING in onDestroy. onPlayPauseClicked acts only in RUNNING, and
     * resumePlayer reopens content only when the state is not OPENING.
     */
    enum PlaybackState {
        OPENING,
        RUNNING,
        STOPPED,
        CLOSING
    }

    /**
     * Milliseconds before hideControlsRunnable hides the controls; hideControlsDelayed restarts
     * this countdown on each call.
     */
    private static final long DELAYED_CONTROLS_TIME_NORMAL = 5000;

    /**
     * Intent extra keys written by getPlayerActivityIntent and read back in onCreate,
     * getBehaviors, onResume, setupContent, initializePlay and onReceive; the fullscreen flag uses
     * the literal key "isFullscreen" instead of a constant.
     */
    public static final String PARAM_PLAYABLE_ASSET = "playableAsset";
    public static final String PARAM_ENTITLEMENT = "entitlement";
    public static final String PARAM_DOWNLOAD_AND_PLAY = "downloadandplay";
    public static final String PARAM_CC_URL = "ccUrl";
    public static final String PARAM_CC_RELEASE_URL = "ccReleaseUrl";
    public static final String PARAM_PLAYBACK_POSITION = "playbackPosition";
    public static final String PARAM_CC_KEY = "ccKey";
    public static final String PARAM_CC_HOOK_NAME = "hookName";
    public static final String PARAM_SESSION_ID = "sessionID";
    public static final String PARAM_PIN_ENTERED = "pinEntered";
    public static final String PARAM_PLAY_NEXT = "playNext";
    public static final String PARAM_PLAY_NEXT_SHOW = "playNextShowInSeconds";
    public static final String PARAM_EXTERNAL_STORAGE = "externalStorage";
    public static final String PARAM_DURATION_WITHOUT_CREDITS = "durationWithoutClosingCreditsInSeconds";
    public static final String PARAM_TV_BOXSET = "tvBoxSet";
    public static final String PARAM_IS_TRAILER = "isTrailer";
    public static final String PARAM_AUTOPLAY_NEXT = "autoPlayInSeconds";
    /**
     * Prefixes placed before a boolean in the analytics detail strings built by handleError,
     * giving for example "CONNECTION_ERROR isTrailer = true".
     */
    public static final String IS_TRAILER = "isTrailer =";
    public static final String IS_CONNECTED = "isConnected =";

    /**
     * Charset used by getStringData to decode stream names; STR_DATA_DEFAULT is returned when a
     * name tag is null or cannot be decoded.
     */
    private static final String STR_DATA_CHAR_SET = "EUC-KR";
    private static final String STR_DATA_DEFAULT = "(null)";

    /**
     * Milliseconds the buffering percentage may stay unchanged before onBuffering raises a TIMEOUT
     * error.
     */
    private static final int BUFFERING_MAX_WAIT = 20000;
    /**
     * Factor between seconds, used for saved progress and seek targets, and the player's
     * millisecond positions.
     */
    private static final int MILLI_SEC_CONVERSION = 1000;

    private ImageButton buttonChangeVideoSize;
    private NexVideoRenderer videoRendererView;
    private ImageView audioOnlyImageView;
    private NexCaptionRendererForWebVTT captionRenderer;
    private View progressBar;
    private View indicatorLanguageSettings;
    private VideoDetailModel videoDetail;

    private Entitlement entitlement;
    private AssetPlayable playableAsset;
    private PlayNext playNext;
    /**
     * Set once startWatchNext has launched the next asset, so a second call before the activity
     * finishes does not launch it again.
     */
    private boolean isWatchNextLocked = false;
    /**
     * SystemClock.elapsedRealtime() captured in onStop; stays -1 until the first stop, which makes
     * onRestart treat the restart as having no measured pause.
     */
    private long elapsedTimeWhenPlayerStopped = -1;
    /**
     * Non-null from the moment onRestart starts a parental PIN check until the next onRestart,
     * which clears it and returns without re-checking.
     */
    private PinCheck pinCheck = null;

    /**
     * Toggled by onChangeVideoSizeClicked; setPlayerOutputScaleType scales to the view width when
     * true and to the view height when false.
     */
    private boolean isFullscreen = false;
    /**
     * Video dimensions in pixels, filled by onVideoSizeChanged; they stay 0 until the renderer
     * reports a size.
     */
    private int videoWidth;
    private int videoHeight;
    private final PowerManagementPolicy screenLocker;
    private final DrmAgentWrapper drmAgentWrapper;
    private final NexPlayerWrapper nexPlayerWrapper;
    /**
     * Created once in onCreate; the same instance is posted and removed, so
     * handler.removeCallbacks can cancel a pending hide.
     */
    private Runnable hideControlsRunnable;
    /**
     * Behaviours in the order getBehaviors added them; every forEach below delivers events in this
     * order.
     */
    private List<SkyPlayerBehaviour> behaviors;
    private final AudioManager audioManager;
    private final DialogHelper dialogHelper;
    private final Handler handler;
    private final DownloadsRepository downloadsRepository;

    /**
     * Volatile because onAsyncCmdComplete and handleError read it on the calling thread, while it
     * is written inside UI-thread runnables. It stays true from the moment a handled error starts
     * its dialog until onAlertDialogResult or the mobile-data early return clears it.
     */
    private volatile boolean errorDialogShowing = false;
    private volatile PlaybackState currentState = PlaybackState.OPENING;
    /**
     * Whether bitrate tracks were configured for the current drmContent; onDrmContentFetched
     * resets it so setupContent configures tracks once per fetched content, and resumePlayer's
     * later setupContent calls skip that step.
     */
    private Boolean drmContentIsSetup = false;

    /**
     * Set by startWatchNext; while true, onPause and releaseResources leave the screen locks held.
     */
    private boolean hasWatchNext = false;
    /**
     * True from showProgress until hideProgress; progressBarRunnable checks it so the bar only
     * appears if buffering is still in progress when the delay ends.
     */
    private volatile boolean progressBarVisible = false;
    /**
     * True between onPause and onResume; the open-completed handler will not start playback while
     * it is set.
     */
    private boolean isPaused;
    /**
     * Set true in onCreate, onStart and onResume and false in onPause, onStop, onSaveInstanceState
     * and onDestroy; reported to callers through canCommitTransaction().
     */
    private boolean canCommitTransaction;

    /**
     * Last percentage seen by onBuffering; reset to 0 when buffering begins or ends.
     */
    private int lastBufferProgress;

    /**
     * Time of the last buffering progress in milliseconds. onBufferingEnd sets it to
     * Long.MAX_VALUE, which makes currentTime minus this value negative so no stall timeout can
     * fire until buffering begins again or progress changes.
     */
    private long lastBufferUpdate;

    private final ConnectivityChecker connectivityChecker;
    private final ScreenMirroringChecker screenMirroringChecker;

    /**
     * Null until the first onDrmContentFetched; stopPlayback releases it but keeps the reference,
     * so later null checks still pass.
     */
    private DRMContent drmContent;
    private InstalledAppChecker installedAppChecker;
    private final Receiver connectivityChangeReceiver;
    private final Receiver becomingNoisyReceiver;
    private final SkyPreferences skyPreferences;
    private final RateAppController rateAppController;
    private final ScreenShotRestriction screenShotRestriction;
    private final ScreenMirroringRestriction screenMirroringRestriction;

    private final ConvivaManager convivaManager;
    private boolean isTrailer;
    /**
     * -1 means no analytics session; startConviva stores the new session id, and
     * stopConvivaSession's return value replaces it after each stop.
     */
    private int sessionID = -1;
    private final ParentalPinChecker parentalPinChecker;
    /**
     * Limits the mobile-data warning to once per activity instance, in addition to the asset's own
     * shown flag.
     */
    private boolean session3gWarningShown;

    /**
     * Posted with a delay by showProgress; if hideProgress ran first, the flag is false and the
     * bar stays hidden.
     */
    private final Runnable progressBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBarVisible) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    @SuppressWarnings("RedundantNoArgConstructor")
    // required by Android Framework
    public SkyPlayerActivity() {
        // Takes every collaborator from the module factories and delegates to the injecting
        // constructor, so the argument order here must match that constructor's parameter list.
        this(PowerManagementModule.screenAlwaysOn(),
                DrmAgentWrapperModule.drmAgentWrapper(),
                NexPlayerWrapperModule.nexPlayerWrapper(),
                AudioManagerModule.audioManager(),
                HandlerModule.mainThreadHandler(),
                DialogHelperModule.skyDialogHelper(),
                ConnectivityCheckerModule.androidConnectivityChecker(),
                ScreenMirroringCheckerModule.screenMirroringChecker(),
                InstalledAppCheckerModule.installedAppChecker(),
                ReceiverModule.networkChangeReceiver(),
                ReceiverModule.becomingNoisyReceiver(),
                SkyPreferencesModule.skyPreferences(),
                RateAppControllerModule.skyRateAppController(),
                ScreenShotRestrictionModule.androidScreenShotRestriction(),
                ScreenMirroringRestrictionModule.screenMirroringRestriction(),
                DownloadsRepositoryModule.downloadsRepository(),
                AnalyticsModule.conviva(),
                ParentalPinCheckerModule.parentalPinChecker());
    }

    /**
     * Only stores collaborators; no Android API is called here because the activity has no context
     * attached until onCreate.
     */
    public SkyPlayerActivity(final PowerManagementPolicy screenLocker,
                      final DrmAgentWrapper drmAgentWrapper,
                      final NexPlayerWrapper nexPlayerWrapper,
                      final AudioManager audioManager,
                      final Handler handler,
                      final DialogHelper dialogHelper,
                      final ConnectivityChecker connectivityChecker,
                      final ScreenMirroringChecker screenMirroringChecker,
                      final InstalledAppChecker installedAppChecker,
                      final Receiver connectivityChangeReceiver,
                      final Receiver becomingNoisyReceiver,
                      final SkyPreferences skyPreferences,
                      final RateAppController rateAppController,
                      final ScreenShotRestriction screenShotRestriction,
                      final ScreenMirroringRestriction screenMirroringRestriction,
                      final DownloadsRepository downloadsRepository,
                      final ConvivaManager convivaManager,
                      final ParentalPinChecker parentalPinChecker) {
        this.screenLocker = screenLocker;
        this.drmAgentWrapper = drmAgentWrapper;
        this.nexPlayerWrapper = nexPlayerWrapper;
        this.audioManager = audioManager;
        this.handler = handler;
        this.dialogHelper = dialogHelper;
        this.connectivityChecker = connectivityChecker;
        this.screenMirroringChecker = screenMirroringChecker;
        this.installedAppChecker = installedAppChecker;
        this.connectivityChangeReceiver = connectivityChangeReceiver;
        this.becomingNoisyReceiver = becomingNoisyReceiver;
        this.skyPreferences = skyPreferences;
        this.rateAppController = rateAppController;
        this.screenShotRestriction = screenShotRestriction;
        this.screenMirroringRestriction = screenMirroringRestriction;
        this.downloadsRepository = downloadsRepository;
        this.convivaManager = convivaManager;
        this.parentalPinChecker = parentalPinChecker;
    }

    /**
     * Packs every launch parameter into an Intent addressed to this activity under the PARAM_*
     * keys, so onCreate and the other readers find them under the same names.
     */
    public static Intent getPlayerActivityIntent(final Context context,
                                                 final AssetPlayable assetPlayable,
                                                 final Entitlement entitlement,
                                                 final boolean isDownloadAndPlay,
                                                 final int durationWithoutClosingCreditsInSeconds,
                                                 final String ccUrl,
                                                 final String ccReleaseUrl,
                                                 final String playbackPosition,
                                                 final String ccKey,
                                                 final String hookName,
                                                 final boolean pinEntered,
                                                 final PlayNext playNext,
                                                 final boolean externalStorage,
                                                 final boolean tvBoxSet,
                                                 final Boolean isTrailer,
                                                 final String nextShowInSeconds,
                                                 final String autoPlayInSeconds,
                                                 final int sessionID,
                                                 final boolean isFullscreen) {

        final Intent playerIntent = new Intent(context, SkyPlayerActivity.class);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_PLAYABLE_ASSET, assetPlayable);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_ENTITLEMENT, entitlement);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_DOWNLOAD_AND_PLAY, isDownloadAndPlay);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_CC_URL, ccUrl);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_CC_RELEASE_URL, ccReleaseUrl);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_PLAYBACK_POSITION, playbackPosition);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_CC_KEY, ccKey);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_CC_HOOK_NAME, hookName);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_PIN_ENTERED, pinEntered);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_PLAY_NEXT, playNext);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_EXTERNAL_STORAGE, externalStorage);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_DURATION_WITHOUT_CREDITS, durationWithoutClosingCreditsInSeconds);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_TV_BOXSET, tvBoxSet);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_IS_TRAILER, isTrailer);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_PLAY_NEXT_SHOW, nextShowInSeconds);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_AUTOPLAY_NEXT, autoPlayInSeconds);
        playerIntent.putExtra(SkyPlayerActivity.PARAM_SESSION_ID, sessionID);
        playerIntent.putExtra("isFullscreen", isFullscreen);
        return playerIntent;
    }

    /**
     * The order matters: playableAsset and isTrailer are read before getVideoDetail, and
     * videoDetail before getBehaviors, because getBehaviors uses all three to decide which
     * behaviours to create.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        canCommitTransaction = true;
        playableAsset = getIntent().getParcelableExtra(PARAM_PLAYABLE_ASSET);
        entitlement = getIntent().getParcelableExtra(PARAM_ENTITLEMENT);
        playNext = getIntent().getParcelableExtra(PARAM_PLAY_NEXT);
        isTrailer = getIntent().getBooleanExtra(PARAM_IS_TRAILER, false);
        sessionID = getIntent().getIntExtra(PARAM_SESSION_ID, -1);
        videoDetail = getVideoDetail(playableAsset);
        // Attaches the asset slug to crash reports; this assumes the playable asset extra is
        // present.
        FirebaseUtils.addOrUpdateCrashKey("movie_played", playableAsset.getSlug());
        setContentView(R.layout.activity_player);
        // The dialog helper is bound to this activity before any path that can reach handleError.
        dialogHelper.initialize(this);

        videoRendererView = (NexVideoRenderer) findViewById(R.id.video_view);
        audioOnlyImageView = (ImageView) findViewById(R.id.img_audio_only);
        captionRenderer = (NexCaptionRendererForWebVTT) findViewById(R.id.webvtt_subtitle_renderer);
        buttonChangeVideoSize = (ImageButton) findViewById(R.id.btn_change_video_size);
        indicatorLanguageSettings = findViewById(R.id.view_playback_tracks_indicator);

        final PlayerGestureListenerOverlay gestureListenerView = (PlayerGestureListenerOverlay) findViewById(R.id.player_gesture_mask);

        progressBar = findViewById(R.id.prg_buffering);

        audioOnlyImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.audio_only_3color));
        audioOnlyImageView.setVisibility(View.INVISIBLE);
        buttonChangeVideoSize.setOnClickListener(this);

        gestureListenerView.initialize(this);
        // Must run before onResume, because initializePlay binds the player to this renderer view
        // and size callbacks must already reach this activity.
        initializeVideoRendererView();
        // Applies the screenshot restriction to this window once, before any content is shown.
        screenShotRestriction.initialize(getWindow());

        // Behaviours are built and told about creation before hideControlsRunnable exists, so a
        // behaviour must not trigger a delayed hide during onActivityCreate.
        behaviors = getBehaviors();
        StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onActivityCreate(this, playableAsset, videoDetail));

        // Hides every behaviour's controls and re-applies immersive mode, so the system bars
        // disappear together with the player controls.
        hideControlsRunnable = () -> {
            StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.hideControls(SkyPlayerActivity.this));
            hideSystemUI();
        };

        // isFullscreen starts false, so the toggle makes it true and also sets the minimise icon
        // and caption margin through the same path a button tap uses.
        if (getIntent().getBooleanExtra("isFullscreen", false)) {
            onChangeVideoSizeClicked();
        }
        TestFairy.alwaysHideView(R.id.video_view);
    }

    /**
     * Prefers the detail carried by the asset and falls back to the stored download record for the
     * asset id; returns null when neither exists, which makes getBehaviors skip the multi-language
     * behaviour.
     */
    private VideoDetailModel getVideoDetail(final AssetPlayable assetPlayable) {
        if (assetPlayable.getVideoDetail() != null) {
            return assetPlayable.getVideoDetail();
        }

        final DrmDownload download = downloadsRepository.getDownloadForId(assetPlayable.getAssetId());
        return download != null ? download.getVideoDetail() : null;
    }

    /**
     * Top bar, bottom bar and analytics are added unconditionally; playback position is added
     * unless a trailer is playing; multi-language is added when the detail lists audio or
     * subtitles. Exactly one end-of-content behaviour is chosen. For example, a trailer with no
     * playNext that is not a box set gets TopBar, BottomBar, Analytics and WatchAgain, plus
     * MultiLanguage only if its detail has tracks.
     */
    private List<SkyPlayerBehaviour> getBehaviors() {
        final List<SkyPlayerBehaviour> behaviorsList = Lists.newArrayList();
        behaviorsList.add(new SkyPlayerBehaviourTopBar());
        behaviorsList.add(new SkyPlayerBehaviourBottomBar());
        behaviorsList.add(new SkyPlayerBehaviourAnalytics());
        if (!isTrailer) {
            behaviorsList.add(new SkyPlayerBehaviourPlaybackPosition(this,
                    nexPlayerWrapper,
                    getIntent().getStringExtra(PARAM_PLAYBACK_POSITION),
                    getIntent().getStringExtra(PARAM_CC_URL),
                    getIntent().getStringExtra(PARAM_CC_RELEASE_URL),
                    getIntent().getStringExtra(PARAM_CC_HOOK_NAME),
                    getIntent().getStringExtra(PARAM_CC_KEY),
                    getIntent().getBooleanExtra(PARAM_DOWNLOAD_AND_PLAY, false)));
        }
        if (videoDetail != null && (videoDetail.getAudio() != null || videoDetail.getSubtitles() != null)) {
            behaviorsList.add(new SkyPlayerBehaviourMultiLanguage());
        }
        // Priority for the end-of-content behaviour: a next episode wins, then the box-set flag,
        // then watch-again as the fallback.
        if (playNext != null) {
            behaviorsList.add(new SkyPlayerBehaviourWatchNext());
        } else if (getIntent().getBooleanExtra(PARAM_TV_BOXSET, false)) {
            behaviorsList.add(new SkyPlayerBehaviourCloseOnEnd());
        } else {
            behaviorsList.add(new SkyPlayerBehaviourWatchAgain());
        }

        for (final SkyPlayerBehaviour skyPlayerBehaviour : behaviorsList) {
            Log.i(TAG, String.format("behaviors[%s]", skyPlayerBehaviour.getClass().getName()));
        }
        return behaviorsList;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Behaviours learn about the start before the transaction flag is set; the flag is already
        // true from onCreate, or false again only after onStop.
        StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onActivityStart(this));
        canCommitTransaction = true;
    }

    /**
     * canCommitTransaction is set before super.onResume so it already reads true while the
     * framework resumes the activity.
     */
    @Override
    protected void onResume() {
        canCommitTransaction = true;
        super.onResume();
        // On phones at API 27 and above this requests sensor landscape while playing; onPause
        // switches back to sensor portrait.
        uglyHackForAndroidOreoBug(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Config.collectLifecycleData();
        hideSystemUI();
        isPaused = false;
        // Focus is requested on every resume and abandoned in onPause; onAudioFocusChange does
        // nothing, so losing focus does not pause playback.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Receivers are pointed at this activity on resume and disabled in onPause, so onReceive
        // only runs while the player is in the foreground.
        connectivityChangeReceiver.setListener(this);
        becomingNoisyReceiver.setListener(this);
        // The mirroring restriction is set up with the DRM agent each resume and released in
        // onPause.
        screenMirroringRestriction.initialize(drmAgentWrapper, this);
        if (!isTrailer) {
            final boolean isDownloadAndPlay = getIntent().getBooleanExtra(PARAM_DOWNLOAD_AND_PLAY, false);
            // A new analytics session starts when none exists; an id passed in the intent, or one
            // still held, only gets this asset's metadata refreshed.
            if (sessionID == -1) {
                startConviva(isDownloadAndPlay);
            } else {
                convivaManager.updateSessionMetadata(sessionID, playableAsset, isDownloadAndPlay);
            }
        }
        // An initialized player in state 4 or state 2 only gets its controls shown, without
        // auto-hide; any other case runs the whole fetch-and-open chain and takes the screen
        // locks.
        if ((nexPlayerWrapper.isInitialized() && nexPlayerWrapper.getState() == 4)
                || (nexPlayerWrapper.isInitialized() && nexPlayerWrapper.getState() == 2)) {
            showControls(false);
        } else {
            initializePlay();
            screenLocker.acquireLocks();
        }

        // Behaviours hear about the resume after playback setup has been started, so their resume
        // logic runs with the player already instantiated.
        StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onActivityResume(this));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Checked after the resume has completed; when the main app reports it is not secure the
        // player finishes instead of playing.
        if (!MainAppModule.mainApp().isSecure()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before anything else so that no fragment transaction is committed during the
        // pause.
        canCommitTransaction = false;
        isPaused = true;
        uglyHackForAndroidOreoBug(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // Audio focus, both receivers and the mirroring restriction are released before playback
        // stops, so a noisy or connectivity broadcast cannot reach a player that is being torn
        // down.
        audioManager.abandonAudioFocus(this);
        connectivityChangeReceiver.disable();
        becomingNoisyReceiver.disable();
        screenMirroringRestriction.release();

        // Behaviours get onActivityPause while the player is still open; stopPlayback then closes
        // the player, releases DRM content and ends the analytics session.
        StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onActivityPause(this));
        stopPlayback();
        Config.pauseCollectingLifecycleData();

        // When a next episode is being launched the locks stay held across the hand-over;
        // otherwise they are released here.
        if (!hasWatchNext) {
            screenLocker.releaseLocks();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The first restart after a PIN check was started clears the check and skips everything
        // below, so the PIN screen is not asked for twice.
        if (pinCheck != null) {
            pinCheck = null;
            return;
        }
        // Example: stopped at elapsed time 100000 ms and restarted at 190000 ms gives 90 seconds
        // stopped.
        long secondsStopped = -1;
        if (elapsedTimeWhenPlayerStopped > 0) {
            secondsStopped = (SystemClock.elapsedRealtime() - elapsedTimeWhenPlayerStopped) / MILLI_SEC_CONVERSION;
        }

        // With a 60-second playback-resume limit, 90 seconds stopped closes the player; with a
        // 120-second limit the rating check below runs. A limit of 0 or less, or no recorded stop,
        // also closes the player.
        final long durationWithoutClosingCredits = EnvironmentHelper.getPlaybackResume(this);
        if (secondsStopped > 0 && durationWithoutClosingCredits > 0) {
            if (secondsStopped >= durationWithoutClosingCredits) {
                closePlayer();
            } else {
                // With no ratings, or a first rating whose id is null or empty, playback continues
                // without a PIN; a null first rating closes the player; otherwise a PIN check runs
                // and only its failure closes the player.
                final List<RatingModel> ratingModels = playableAsset.getRatings();
                if (ratingModels != null && ratingModels.size() > 0) {
                    if (ratingModels.get(0) == null) {
                        closePlayer();
                        return;
                    }
                    final String ratingId = ratingModels.get(0).getId();
                    if (ratingId != null && !ratingId.isEmpty()) {
                        pinCheck = new PinCheck(parentalPinChecker, ratingId, false, this, true);
                        new GroupBlock(pinCheck)
                                .onFail(block -> closePlayer())
                                .onComplete(block -> {
                                })
                                .run();
                    }
                }
            }
        } else {
            closePlayer();
        }
    }

    @Override
    protected void onStop() {
        canCommitTransaction = false;
        // Recorded with elapsedRealtime, which keeps counting during deep sleep, so onRestart
        // measures the real time spent away.
        elapsedTimeWhenPlayerStopped = SystemClock.elapsedRealtime();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before the state is saved, since fragment transactions committed after this
        // point would be lost.
        canCommitTransaction = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        canCommitTransaction = false;
        // The state becomes CLOSING before resources are released; stopPlayback then overwrites it
        // with STOPPED when the player is still initialized.
        currentState = PlaybackState.CLOSING;
        releaseResources();
        super.onDestroy();
    }

    @Override
    public int getRequestedOrientation() {
        // Follow the current display rotation between landscape and reverse landscape.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (rotation == Surface.ROTATION_270) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }

        // Any other rotation falls back to the orientation last requested, for example the sensor
        // orientations set by uglyHackForAndroidOreoBug.
        return super.getRequestedOrientation();
    }

    /**
     * Unlike onPause, which stops playback unconditionally, this stops only an initialized player;
     * screen locks are released unless a next episode is being launched.
     */
    protected void releaseResources() {
        if (nexPlayerWrapper.isInitialized()) {
            stopPlayback();
        }
        if (!hasWatchNext) {
            screenLocker.releaseLocks();
        }
    }

    /**
     * hide=true also schedules the auto-hide after DELAYED_CONTROLS_TIME_NORMAL; pause and resume
     * paths pass false so the controls stay visible.
     */
    @Override
    public void showControls(boolean hide) {
        StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.showControls(SkyPlayerActivity.this));
        if (hide) {
            hideControlsDelayed();
        }
    }

    @Override
    public void hideControls() {
        // Runs the hide at once without cancelling a pending delayed hide, which would later just
        // hide again.
        hideControlsRunnable.run();
    }

    /**
     * Removing before posting keeps at most one pending hide: calls at 0 s and 3 s hide the
     * controls at 8 s, not 5 s.
     */
    @Override
    public void hideControlsDelayed() {
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, DELAYED_CONTROLS_TIME_NORMAL);
    }

    @Override
    public void toggleDisplayOfControls() {
        // If any behaviour reports its controls shown, everything is hidden; only when none does
        // are they shown with auto-hide.
        if (!StreamSupport.stream(behaviors).anyMatch(SkyPlayerBehaviour::isControlsShown)) {
            showControls(true);
        } else {
            hideControls();
        }
    }

    @Override
    public void cancelHideControlsDelayed() {
        handler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    public void onClick(final View view) {
        final int viewId = view.getId();
        // Taps on the renderer view toggle the controls; the size button toggles fullscreen and
        // restarts the auto-hide countdown so the controls stay up briefly.
        if (viewId == R.id.video_view) {
            toggleDisplayOfControls();
        } else if (viewId == R.id.btn_change_video_size) {
            onChangeVideoSizeClicked();
            hideControlsDelayed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes through closePlayer, so the rate-app count and portrait request apply
        // to this exit too.
        closePlayer();
    }

    @Override
    public void onFirstVideoRenderCreate() {
        // Both renderer size callbacks recompute the output rectangle from the stored video size
        // and the current fullscreen mode.
        setPlayerOutputScaleType();
    }

    @Override
    public void onSizeChanged() {
        setPlayerOutputScaleType();
    }

    @Override
    public void onVideoSizeChanged() {

        // Reads the decoded video size on the UI thread and stores it for
        // setPlayerOutputScaleType.
        runOnUiThread(() -> {
            final Point videoSize = new Point();
            videoRendererView.getVideoSize(videoSize);

            videoWidth = videoSize.x;
            videoHeight = videoSize.y;

            // Example: a 1920x1080 view with 1920x800 video gives wRatio 1.0 and hRatio 1.35;
            // their difference 0.35 is at least 0.1, so the resize button is shown. With 1280x720
            // video both ratios are 1.5, so it is hidden.
            final float wRatio = videoRendererView.getWidth() / (float) videoWidth;
            final float hRatio = videoRendererView.getHeight() / (float) videoHeight;
            final boolean contentAspectRatioIsSimilar = Math.abs(wRatio - hRatio) < 0.1;

            if (contentAspectRatioIsSimilar) {
                buttonChangeVideoSize.setVisibility(View.GONE);
            } else {
                buttonChangeVideoSize.setVisibility(View.VISIBLE);

                // When the resize button appears, the track indicator's right margin is widened to
                // a dimension resource so the two controls do not overlap.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorLanguageSettings.getLayoutParams();
                int p = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.player_control_tracks_indicator_marginRight_Double);
                params.setMargins(params.leftMargin, params.topMargin, p, params.bottomMargin);
            }
        });
    }

    /**
     * Ignored once the activity is finishing or the player is not initialized. drmContentIsSetup
     * is reset so setupContent configures tracks for this new content before openContent runs.
     */
    @Override
    public void onDrmContentFetched(final DRMContent drmContent, final boolean isCachedContent, final List<String> allowedOutputs) {
        Log.i(TAG, String.format("onDrmContentFetched(currentState:%s)(playerState:%s)", currentState, nexPlayerWrapper.getState()));

        if (!isFinishing() && nexPlayerWrapper.isInitialized()) {
            this.drmContent = drmContent;
            drmContentIsSetup = false;
            final Optional<PlayerError> playerError = setupContent();
            if (!playerError.isPresent()) {
                attachConvivaToPlayer();
                openContent();
            } else {
                // DRM_LICENSE is not shown here because setupContent has already blocked the
                // download and started a licence update through onLicenseIsNotValid; every other
                // setup error goes to handleError.
                if (!playerError.get().equals(PlayerError.DRM_LICENSE)) {
                    handleError(playerError.get(), "DrmContentFetchListener.onDrmContentFetched");
                }
            }
        }
    }

    private void attachConvivaToPlayer() {
        // Attaches only when an analytics session id exists, so playback without a session is not
        // tracked.
        if (sessionID != -1) {
            convivaManager.attachConvivaToPlayer(sessionID, nexPlayerWrapper.getPlayer());
        }
    }

    @Override
    public void onDrmContentFetchingFailure(DRMError error) {
        Log.i(TAG, String.format("onDrmContentFetchingFailure(currentState:%s)", currentState));
        final PlayerError playerError;
        // An HTTP failure becomes a connection error; a null or any other error becomes a trailer
        // error for trailers and a DRM error otherwise.
        if (error != null && error == DRMError.IO_HTTP_ERROR) {
            playerError = PlayerError.CONNECTION_ERROR;
        } else if (isTrailer) {
            playerError = PlayerError.ERROR_TRAILER;
        } else {
            playerError = PlayerError.DRM_ERROR;
        }

        handleError(playerError, error);
    }

    /**
     * Returns an absent Optional when the content can be opened, or the PlayerError that should be
     * handled. Protected content gets its tracks configured once and then its rights checked;
     * unprotected content only gets streaming tracks.
     */
    private Optional<PlayerError> setupContent() {

        Optional<PlayerError> playerError = Optional.absent();
        final Boolean downloadAndPlay = getIntent().getBooleanExtra(PARAM_DOWNLOAD_AND_PLAY, false);

        Log.i(TAG, String.format("setupContent: [downloadAndPlay:%s] [drmContentIsSetup:%s] [drmContent.isProtected:%s] [drmContent.getDRMScheme:%s] [drmContent.DRMCacheInfo.isNull:%s] [DRMContentState:%s]",
                Boolean.toString(downloadAndPlay), Boolean.toString(drmContentIsSetup), Boolean.toString(drmContent.isProtected()),
                drmContent.getSelectedDRMScheme(),
                Boolean.toString(drmContent.getDRMCacheInfo() == null), drmContent.getDRMContentState()));

        if (drmContent.isProtected()) {
            final DRMContentState drmContentState = drmContent.getDRMContentState();
            DRMCacheState drmCacheState = null;
            final DRMCacheInfo drmContentCacheInfo = drmContent.getDRMCacheInfo();
            if (drmContentCacheInfo != null) {
                drmCacheState = drmContentCacheInfo.getDRMCacheState();
                final DRMRights drmRights = drmContent.getDRMRights();
                final String msg = String.format("setupContent: [DRMContentState:%s] [DRMRightsStart:%s] [DRMRightsEnd:%s] [DRMRightsType:%s] " +
                                "[DRMCacheInfo.CacheState:%s] [DRMCacheInfo.Duration:%s] [DRMCacheInfo.DurationCache:%s]",
                        drmContentState, drmRights.getStartDate(), drmRights.getEndDate(), drmRights.getDRMRightsType(), drmContentCacheInfo.getDRMCacheState(),
                        drmContentCacheInfo.getDuration(), drmContentCacheInfo.getDurationCached());

                // A full download has equal total and cached durations, for example 7200 and 7200;
                // 7200 against 3600 logs this as a warning.
                final boolean contentIsNotCached = drmContentCacheInfo.getDuration() != drmContentCacheInfo.getDurationCached();
                final boolean cacheIncomplete = drmContentCacheInfo.getDRMCacheState() != DRMCacheState.COMPLETE;

                if (contentIsNotCached || cacheIncomplete) {
                    Log.w(TAG, msg);
                } else {
                    Log.i(TAG, msg);
                }
            }
            if (!drmContentIsSetup) {
                // Content already OPEN or OPEN_AND_DOWNLOADING skips track setup without an error
                // and leaves drmContentIsSetup false.
                if (drmContentState != DRMContentState.OPEN && drmContentState != DRMContentState.OPEN_AND_DOWNLOADING) {
                    // Downloaded tracks are used only for download-and-play content whose cache is
                    // COMPLETE; everything else streams, starting from the asset's starting
                    // bitrate.
                    if (downloadAndPlay && drmCacheState == DRMCacheState.COMPLETE) {
                        drmContentIsSetup = nexPlayerWrapper.setDownloadedBitrateTracks(drmContent);
                        if (!drmContentIsSetup) {
                            playerError = Optional.of(PlayerError.ENABLE_DOWNLOAD);
                        }
                    } else {
                        drmContentIsSetup = nexPlayerWrapper.setStreamingBitrateTracks(drmContent, playableAsset.getStartingBitrate());
                        if (!drmContentIsSetup) {
                            playerError = Optional.of(PlayerError.OTHER);
                        }
                    }
                }
            }

            // The rights check runs even when track setup failed, so a rights error replaces
            // ENABLE_DOWNLOAD or OTHER. NO_RIGHTS maps to its own error, while any other non-VALID
            // type also blocks the download and starts a licence update.
            final DRMRights.DRMRightsType drmRightsType = drmContent.getDRMRights().getDRMRightsType();
            if (DRMRights.DRMRightsType.VALID != drmRightsType) {
                if (drmRightsType == DRMRights.DRMRightsType.NO_RIGHTS) {
                    playerError = Optional.of(PlayerError.DRM_LICENSE_NO_RIGHTS);
                } else {
                    Log.w(TAG, String.format("drmContent.getDRMRights().getDRMRightsType() = %s", drmContent.getDRMRights().getDRMRightsType()));
                    onLicenseIsNotValid();
                    playerError = Optional.of(PlayerError.DRM_LICENSE);
                }
            }
        } else {
            // Unprotected content is streamed directly; a track setup failure is reported as a
            // trailer error whether or not the asset is a trailer.
            if (!drmContentIsSetup) {
                drmContentIsSetup = nexPlayerWrapper.setStreamingBitrateTracks(drmContent, playableAsset.getStartingBitrate());
                if (!drmContentIsSetup) {
                    playerError = Optional.of(PlayerError.ERROR_TRAILER);
                }
            }
        }
        return playerError;
    }

    private void onPlaybackStarted() {
        // RUNNING is set first so onPlayPauseClicked works once a restriction dialog is dismissed.
        currentState = PlaybackState.RUNNING;
        // The mirroring and restricted-app checks run on every playback start; handleError pauses
        // the player for both.
        if (screenMirroringChecker.isConnected()) {
            handleError(PlayerError.SCREEN_MIRRORING_RESTRICTION);
        } else if (installedAppChecker.hasRestrictedAppsInstalled()) {
            handleError(PlayerError.RESTRICTED_INSTALLED_APPS);
        }
        final NexContentInformation contentInformation = nexPlayerWrapper.getContentInfo();
        // Behaviours receive the decoded audio and subtitle name-to-id maps, then the audio-only
        // artwork is updated.
        StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onPlaybackStarted(SkyPlayerActivity.this, getAvailableAudioStreams(contentInformation), getAvailableSubtitlesStreams(contentInformation)));
        handlePossibleImageOverlay(contentInformation);
    }

    public void errorReceived(final DRMError drmError) {
        // Mirroring and restricted apps take precedence and leave the player for handleError to
        // pause; any other DRM error stops playback before the dialog.
        runOnUiThread(() -> {

            final PlayerError playerError;
            if (screenMirroringChecker.isConnected()) {
                playerError = PlayerError.SCREEN_MIRRORING_RESTRICTION;
            } else if (installedAppChecker.hasRestrictedAppsInstalled()) {
                playerError = PlayerError.RESTRICTED_INSTALLED_APPS;
            } else {
                playerError = PlayerError.DRM_ERROR;
                stopPlayback();
            }
            Log.i(TAG, String.format("Received drm error: %s", drmError));
            handleError(playerError, drmError);
        });
    }

    /* NEXPLAYER LISTENERS */

    @Override
    public void onEndOfContent(NexPlayer nexPlayer) {
        // Resources are released first, freeing the locks unless a next episode is pending;
        // behaviours then decide what follows, such as watch next, close or watch again.
        runOnUiThread(() -> {
            releaseResources();
            StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onPlaybackEndOfContent(SkyPlayerActivity.this));
        });
    }

    @Override
    public void onTime(NexPlayer nexPlayer, final int x) {
        // Forwards each time update from the engine to every behaviour on the UI thread.
        runOnUiThread(() -> StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onPlaybackTime(SkyPlayerActivity.this, x)));
    }

    @Override
    public void onStartVideoTask(NexPlayer nexPlayer) {
        // Hides the buffering indicator and starts the controls auto-hide when video output
        // begins.
        hideProgress();
        hideControlsDelayed();
    }

    @Override
    public void onError(NexPlayer nexPlayer, final NexErrorCode nexErrorCode) {
        Log.i(TAG, String.format("NexPlayer error: %1$s, %2$s", nexErrorCode.getDesc(), nexErrorCode.name()));
        // Logs the engine's description and name, then maps the code to a PlayerError.
        handleError(nexErrorCode);
    }

    @Override
    public void onTextRenderRender(NexPlayer nexPlayer, int trackIndex, NexClosedCaption captionData) {
        runOnUiThread(() -> {
            // Only caption data of text type 48 is drawn, through the WebVTT renderer; any other
            // type is logged as a non-fatal naming the asset id.
            if (captionData.getTextType() == 48) {
                renderSubsSpecial(captionData);
            } else {
                FirebaseEventLogger.logNonFatal(
                        new IllegalStateException(playableAsset.getAssetId() + " has invalid subtitles."));
            }
        });
    }

    /**
     * Returns immediately while an error dialog is up, so completions that arrive then, including
     * stop and pause notifications, never reach the behaviours.
     */
    @Override
    @SuppressWarnings("fallthrough")
    public void onAsyncCmdComplete(NexPlayer nexPlayer, final int command, final int result, int lParam,
                                   int rParam) {
        Log.i(TAG, String.format("onAsyncCmdComplete(command:%d, result:%d) [errorDialogShowing:%s]", command, result, errorDialogShowing ? "true" : "false"));

        if (errorDialogShowing) {
            return;
        }

        runOnUiThread(() -> {

            switch (command) {
                // open completed
                case 1:
                // After a successful open, playback starts at the saved progress in milliseconds,
                // for example 754 seconds becomes start(754000). It is skipped when finishing,
                // paused, or in player state 1; behaviours get the track lists and the tracks are
                // reset afterwards.
                case 2:
                    final NexErrorCode openErrorCode = NexErrorCode.fromIntegerValue(result);
                    if (openErrorCode == NexErrorCode.NONE) {
                        if (!isFinishing() && nexPlayerWrapper.getState() != 1 && !isPaused) {
                            final int progressInSeconds = playableAsset.getProgress().getProgressSeconds();
                            nexPlayerWrapper.start(progressInSeconds * MILLI_SEC_CONVERSION);
                            StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onOpenStreamingComplete(SkyPlayerActivity.this, getAvailableAudioStreams(nexPlayerWrapper.getContentInfo()), getAvailableSubtitlesStreams(nexPlayerWrapper.getContentInfo())));
                            nexPlayerWrapper.resetAudioSubtitleTracks();
                        }
                    } else {
                        Log.e(TAG, String.format("Could not open content: %s", openErrorCode));
                        handleError(openErrorCode);
                    }
                    break;
                // playback started
                case 5:
                // Commands 5, 6 and 7 all count as playback starting; an uninitialized player at
                // this point is logged as a non-fatal instead.
                case 6:
                case 7:
                    if (!nexPlayerWrapper.isInitialized()) {
                        FirebaseEventLogger.logNonFatal(
                                new IllegalStateException("NexPlayerWrapper is not initialized !"));
                    } else {
                        onPlaybackStarted();
                    }
                    break;
                // stopped
                case 8:
                    // Behaviours are told playback stopped and the last frame is cleared from the
                    // renderer.
                    StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onPlaybackStopped(SkyPlayerActivity.this));
                    videoRendererView.clearCanvas();
                    break;
                // paused
                case 9:
                    StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onPlaybackPaused(SkyPlayerActivity.this));
                    break;
                // resumed
                case 10:
                    StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onPlaybackResumed(SkyPlayerActivity.this));
                    break;
                // seek completed
                case 11:
                    // Closes the seek reported to analytics by seekTo and resumes, so playback
                    // continues after any completed seek and the screen locks released by seekTo
                    // are taken again.
                    convivaManager.sendPlayerSeekEnd();
                    resumePlayer();
                    break;
            }
        });
    }

    @Override
    public void startWatchAgain() {
        // Starts a fresh analytics session, initializes the player only if needed, then resets the
        // saved progress and seeks to it before toggling play.
        hideWatchAgainContainer();
        startConviva(getIntent().getBooleanExtra(PARAM_DOWNLOAD_AND_PLAY, false));
        if (!nexPlayerWrapper.isInitialized()) {
            initializePlay();
        }
        playableAsset.getProgress().reset();
        nexPlayerWrapper.seek(playableAsset.getProgress().getProgressSeconds());
        // onPlayPauseClicked acts only in RUNNING, so this has no effect while a fresh
        // initializePlay is still fetching content.
        onPlayPauseClicked();
    }

    @Override
    public void startWatchNext() {
        // hasWatchNext is set before releaseResources so the locks survive the hand-over. The
        // current audio and subtitle choices are stored on the asset before the next asset is
        // built from it, and setAudioTrackID and setSubtitlesTrackID apply them once in the next
        // player.
        if (!isWatchNextLocked) {
            hasWatchNext = true;
            releaseResources();
            playableAsset.setSelectedAudioTrackID(nexPlayerWrapper.getAudioTrackID());
            playableAsset.setSelectedSubtitleTrackID(nexPlayerWrapper.getSubtitlesTrackID());
            final AssetPlayable nextAsset = new AssetPlayable(playNext, playableAsset);
            final Intent intentPlaybackPreparation = NavigationController.getPlaybackPreparationIntent(this, nextAsset, entitlement, null, true, isFullscreen);
            startActivity(intentPlaybackPreparation);
            isWatchNextLocked = true;
            finish();
        }
    }

    @Override
    public void closePlayer() {
        // Only a session whose position has moved past 0 counts towards the rate-app prompt.
        if (nexPlayerWrapper != null && nexPlayerWrapper.getCurrentPosition() > 0) {
            rateAppController.add();
        }
        // Requests portrait on phones at API 27 and above before finishing.
        uglyHackForAndroidOreoBug(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        finish();
    }

    @Override
    public void hideSystemUI() {
        // Below API 19 only the window fullscreen flag is set; from 19 the status and navigation
        // bars are hidden in sticky immersive mode, so they come back after a swipe and hide
        // again.
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public boolean isPlayerInitialized() {
        return nexPlayerWrapper.isInitialized();
    }

    @Override
    public boolean isPlayerPaused() {
        // Requires both isPlaying and state 4; false while finishing.
        return !isFinishing() && nexPlayerWrapper.isPlaying() && nexPlayerWrapper.getState() == 4;
    }

    @Override
    public boolean isPlayerPlaying() {
        return nexPlayerWrapper.getState() == 3;
    }

    @Override
    public int getPos() {
        // Returns the asset's saved progress in seconds, not the live player position.
        return playableAsset.getProgress().getProgressSeconds();
    }

    @Override
    public void pausePlayer() {
        // Pausing an initialized player keeps the controls visible by cancelling the auto-hide;
        // the screen locks are released in every case.
        if (nexPlayerWrapper.isInitialized()) {
            nexPlayerWrapper.pause();
            cancelHideControlsDelayed();
            showControls(false);
        }
        screenLocker.releaseLocks();
    }

    @Override
    public void resumePlayer() {
        Log.i(TAG, String.format("resumePlayer(currentState:%s)(playerState:%s)", currentState, nexPlayerWrapper.getState()));
        // With a player and content: when not OPENING and in state 1, content is set up and opened
        // again before resume is called; resume is called whether or not that happened. Without
        // them, the whole fetch-and-open chain starts. Locks are acquired in every case.
        if (nexPlayerWrapper.isInitialized() && drmContent != null) {
            if (currentState != PlaybackState.OPENING && nexPlayerWrapper.getState() == 1) {
                final Optional<PlayerError> canResumePlayer = setupContent();
                if (!canResumePlayer.isPresent()) {
                    openContent();
                } else {
                    handleError(canResumePlayer.get(), "SkyPlayerController.resumePlayer");
                }
            }
            nexPlayerWrapper.resume();
        } else {
            initializePlay();
        }
        screenLocker.acquireLocks();
    }

    @Override
    public void resetAudioTracksAndSubtitles() {
        Log.i(TAG, "resetAudioTracksAndSubtitles");
        nexPlayerWrapper.resetAudioSubtitleTracks();
    }

    @Override
    public void onPlayPauseClicked() {

        // Taps are ignored while an error dialog is up, before the player exists, or outside
        // RUNNING, which also guarantees drmContent has been fetched.
        if (errorDialogShowing || !nexPlayerWrapper.isInitialized() || currentState != PlaybackState.RUNNING) {
            return;
        }

        // State 4 resumes, state 2 reinitializes playback, state 3 pauses. Protected content is
        // resumed or reinitialized only when no mirroring is connected and no restricted app is
        // installed; otherwise the matching error is shown.
        if (nexPlayerWrapper.getState() == 4) {
            if (drmContent.isProtected()) {
                if (!screenMirroringChecker.isConnected()) {
                    if (!installedAppChecker.hasRestrictedAppsInstalled()) {
                        StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onPlaybackResumed(SkyPlayerActivity.this));
                        nexPlayerWrapper.resume();
                        screenLocker.acquireLocks();
                    } else {
                        handleError(PlayerError.RESTRICTED_INSTALLED_APPS);
                    }
                } else {
                    handleError(PlayerError.SCREEN_MIRRORING_RESTRICTION);
                }
            } else {
                StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onPlaybackResumed(SkyPlayerActivity.this));
                nexPlayerWrapper.resume();
                screenLocker.acquireLocks();
            }
            hideControlsDelayed();
        } else if (nexPlayerWrapper.getState() == 2) {
            if (drmContent.isProtected()) {
                if (!screenMirroringChecker.isConnected()) {
                    if (!installedAppChecker.hasRestrictedAppsInstalled()) {
                        initializePlay();
                        screenLocker.acquireLocks();
                    } else {
                        handleError(PlayerError.RESTRICTED_INSTALLED_APPS);
                    }
                } else {
                    handleError(PlayerError.SCREEN_MIRRORING_RESTRICTION);
                }
            } else {
                initializePlay();
                screenLocker.acquireLocks();
            }
            hideControlsDelayed();
        } else if (nexPlayerWrapper.getState() == 3) {
            pausePlayer();
        }
    }

    /**
     * Registers this activity as the renderer's click and size listener so onClick,
     * onFirstVideoRenderCreate, onSizeChanged and onVideoSizeChanged arrive here.
     */
    private void initializeVideoRendererView() {
        videoRendererView.setSurfaceSecure(true);
        videoRendererView.setVisibility(View.VISIBLE);
        videoRendererView.setOnClickListener(this);
        videoRendererView.setListener(this);
    }

    /**
     * Only watch-again behaviours have a container to hide; when none is in the list this does
     * nothing.
     */
    private void hideWatchAgainContainer() {
        for (final SkyPlayerBehaviour skyPlayerBehaviour : behaviors) {
            if (skyPlayerBehaviour instanceof SkyPlayerBehaviourWatchAgain) {
                ((SkyPlayerBehaviourWatchAgain) skyPlayerBehaviour).hideWatchAgainContainer();
            }
        }
    }

    private void initializePlay() {
        // A download flagged by onLicenseIsNotValid finishes the activity instead of playing.
        final DrmDownload download = downloadsRepository.getDownloadForId(playableAsset.getAssetId());
        if (download != null) {
            if (download.shouldBlockPlayback()) {
                finish();
                return;
            }
        }
        final String xSkyOttApplication = String.format("%s: %s|%s|%s"
                , X_SKY_OTT_APPLICATION_HEADER
                , SKYSTORE_APPLICATION_NAME
                , EnvironmentHelper.getEnvironmentName(MainAppModule.mainAppContext())
                , EnvironmentHelper.getEnviromentApiKey());

        // The player is instantiated and bound to the view before the DRM fetch, so
        // onDrmContentFetched finds isInitialized() true.
        nexPlayerWrapper.instantiatePlayer(xSkyOttApplication);
        nexPlayerWrapper.initializeVideoView(videoRendererView);
        final boolean externalStorage = getIntent().getBooleanExtra(PARAM_EXTERNAL_STORAGE, false);
        // Trailers are fetched as non-content; the DRM agent calls back onDrmContentFetched or
        // onDrmContentFetchingFailure.
        final boolean content = !isTrailer;
        drmAgentWrapper.getDrmContent(playableAsset.getVideoSourceUrl(), externalStorage, content, this);
    }

    private void stopPlayback() {
        // Teardown runs in order: stop if playing, clear captions, close, release DRM content,
        // release the player, end the analytics session. A failed DRM release is logged so the
        // remaining steps still run.
        currentState = PlaybackState.STOPPED;
        if (nexPlayerWrapper.isPlaying()) {
            nexPlayerWrapper.stop();
        }
        clearSubtitles();
        if (nexPlayerWrapper.isInitialized()) {
            nexPlayerWrapper.close();
        }
        if (drmContent != null) {
            try {
                drmContent.release();
            } catch (final IllegalArgumentException e) {
                Log.e(TAG, "drmContent release failed");
            }
        }
        nexPlayerWrapper.releaseNexPlayer();
        // stopConvivaSession's return value becomes the new session id, which decides whether
        // onResume starts a new session.
        this.sessionID = convivaManager.stopConvivaSession(sessionID);
    }

    private void setPlayerOutputScaleType() {
        runOnUiThread(() -> {
            float ratio;
            // Fullscreen scales by the width ratio, otherwise by the height ratio, and the picture
            // is centred. Example: a 2400x1080 view with 1920x800 video gives wRatio 1.25 and
            // hRatio 1.35; fullscreen outputs 2400x1000 at offset (0, 40), otherwise 2592x1080 at
            // offset (-96, 0).
            float wRatio = (float) videoRendererView.getWidth() / (float) videoWidth;
            float hRatio = (float) videoRendererView.getHeight() / (float) videoHeight;

            if (isFullscreen) {
                ratio = wRatio;
            } else {
                ratio = hRatio;
            }
            final int outputWidth = (int) (videoWidth * ratio);
            final int outputHeight = (int) (videoHeight * ratio);
            final int offsetY = (videoRendererView.getHeight() - outputHeight) / 2;
            final int offsetX = (videoRendererView.getWidth() - outputWidth) / 2;

            videoRendererView.setOutputPos(offsetX, offsetY, outputWidth, outputHeight);
            // Captions get the same output rectangle so they stay aligned with the picture.
            captionRenderer.setVideoSizeInformation(outputWidth, outputHeight, videoRendererView.getWidth(),
                    videoRendererView.getHeight(), offsetX, offsetY);
        });
    }

    private void openContent() {
        try {
            // The progress indicator is requested before opening; a protected asset opens through
            // the DRM content's own URI, anything else through the asset's source URL.
            showProgress();
            if (drmContent.isProtected()) {
                openContent(drmContent.open());
            } else {
                openContent(URI.create(playableAsset.getVideoSourceUrl()));
            }
        } catch (final Exception e) {
            hideProgress();
            final String streamDebug = "SkyPlayerActivity - Failed openContent(): " +
                    String.format("drmContent: (isProtected:%s) (State:%s) (isDownloadAndPlay:%s) (drmContentOBJ:%s)",
                            drmContent.isProtected(), drmContent.getDRMContentState(), drmContent.isDownloadAndPlay(), drmContent.toString());

            Log.w(TAG, streamDebug);
            FirebaseEventLogger.logNonFatal(new Exception(streamDebug));

            // Only a DRM agent PLAYER_VERIFICATION_FAILED gets its own error; any other exception
            // is reported as UNKNOWN after a non-fatal with the content state.
            if (e instanceof DRMAgentException
                    && ((DRMAgentException) e).getDRMError().equals(DRMError.PLAYER_VERIFICATION_FAILED)) {
                handleError(PlayerError.PLAYER_VERIFICATION_FAILED);
            } else {
                handleError(PlayerError.UNKNOWN);
            }
        }
    }

    private void openContent(final URI uri) {
        Log.i(TAG, String.format("openContent(uri:%s)", uri.toString()));
        // The listener and default properties are set again on each open. A nonzero result is
        // handled at once; otherwise completion arrives later in onAsyncCmdComplete.
        if (!isFinishing() && nexPlayerWrapper.isInitialized()) {
            nexPlayerWrapper.setListener(this);
            nexPlayerWrapper.setDefaultProperties();

            final int openResult = nexPlayerWrapper.open(uri.toString(), null, null, 1);

            if (openResult != 0) {
                final NexErrorCode openErrorCode = NexErrorCode.fromIntegerValue(openResult);
                Log.i(TAG, String.format("Can't open content - reason: %s", openErrorCode));
                handleError(openErrorCode);
            }
        }
    }

    /**
     * An embedded ID3 picture replaces the audio-only image; without one the image view shows the
     * drawable set in onCreate; non-audio content hides it.
     */
    private void handlePossibleImageOverlay(final NexContentInformation contentInformation) {
        // media type 1: audio-only content
        if (contentInformation != null && contentInformation.mMediaType == 1) {
            if ((contentInformation.mID3Tag != null) && (contentInformation.mID3Tag.getPicture() != null)) {
                final byte[] data = contentInformation.mID3Tag.getPicture().getPictureData();

                final Bitmap alternateImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                audioOnlyImageView.setImageBitmap(alternateImage);
                audioOnlyImageView.setVisibility(View.VISIBLE);
            } else {
                audioOnlyImageView.setVisibility(View.VISIBLE);
            }
        } else {
            audioOnlyImageView.setVisibility(View.GONE);
        }
    }

    private void renderSubsSpecial(final NexClosedCaption captionData) {
        // Posted through the handler with a null check on the renderer before drawing.
        handler.post(() -> {
            if (captionRenderer != null) {
                captionRenderer.setData(captionData);
                captionRenderer.invalidate();
            }
        });
    }

    private void clearSubtitles() {
        // Called when playback stops, after seeks and when subtitles are disabled, so stale
        // captions are not left on screen.
        if (captionRenderer != null) {
            captionRenderer.clear();
            captionRenderer.invalidate();
        }
    }

    private void onChangeVideoSizeClicked() {
        // Fullscreen raises captions with a 115 px bottom margin and shows the minimise icon;
        // leaving fullscreen sets the margin back to 0.
        isFullscreen = !isFullscreen;
        if (isFullscreen) {
            buttonChangeVideoSize.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_linear_minimise));
            captionRenderer.setWindowMargin(0, 0, 0, 115);
        } else {
            buttonChangeVideoSize.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_linear_maximise));
            captionRenderer.setWindowMargin(0, 0, 0, 0);
        }
        setPlayerOutputScaleType();
    }

    private void onLicenseIsNotValid() {
        Log.e(TAG, "No valid rights for this protected content");
        // Blocking the download makes initializePlay finish on the next attempt until licences are
        // updated by the background task started here.
        downloadsRepository.updateBlockPlaybackForId(playableAsset.getAssetId(), true);
        ThreadUtils.parallelExecute(DRMLicensesUpdaterTask.class);
    }

    @Override
    public void onDataInactivityTimeOut(NexPlayer nexPlayer) {
        // A data-inactivity timeout is raised only while the player is in state 3.
        if (nexPlayerWrapper.isInitialized() && nexPlayerWrapper.getState() == 3) {
            handleError(PlayerError.TIMEOUT, String.format("AbstractNexPlayerActivity.onDataInactivityTimeOut [nexPlayerWrapper.getState:%s]", nexPlayerWrapper.getState()));
        }
    }

    @Override
    public void onDataInactivityTimeOutWarning(NexPlayer nexPlayer) {

    }

    @Override
    public void onBufferingBegin(NexPlayer nexPlayer) {
        runOnUiThread(() -> {
            // Starts the stall timer from zero progress and requests the delayed progress
            // indicator.
            lastBufferUpdate = System.currentTimeMillis();
            lastBufferProgress = 0;
            showProgress();
        });
    }

    @Override
    public void onBufferingEnd(NexPlayer nexPlayer) {
        runOnUiThread(() -> {
            // Setting Long.MAX_VALUE disarms the stall check until the next buffering begin or
            // change.
            lastBufferProgress = 0;
            lastBufferUpdate = Long.MAX_VALUE;
            hideProgress();
            hideControlsDelayed();
        });
    }

    @Override
    public void onBuffering(NexPlayer nexPlayer, final int percent) {
        runOnUiThread(() -> {
            final long currentTime = System.currentTimeMillis();

            // Stalls are detected only when another callback arrives. Example: begin at 0 s, 40%
            // at 1 s resets the timer, 40% again at 22 s is 21000 ms without progress, above
            // 20000, so TIMEOUT is raised.
            if (lastBufferProgress == percent) {
                if ((currentTime - lastBufferUpdate) > BUFFERING_MAX_WAIT) {
                    handleError(PlayerError.TIMEOUT, "AbstractNexPlayerActivity.onBuffering");
                }
            } else {
                // reset timeout time if progress made
                lastBufferUpdate = currentTime;
            }
            lastBufferProgress = percent;
        });
    }

    /**
     * Show Toast notification with skip information before seeking
     *
     * @param isSeekForward true if action is forward, false otherwise
     */
    private void onSkip(final boolean isSeekForward) {
        final int seconds = isSeekForward ? SKIP_TIME : -SKIP_TIME;

        final int message = (isSeekForward) ? R.string.playerSkipForward : R.string.playerSkipBackward;
        // The toast is shown even when no seek follows.
        final Toast forwardBackwardToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        forwardBackwardToast.setGravity(Gravity.CENTER, 0, 0);
        forwardBackwardToast.show();

        // Positions are in milliseconds and truncated to whole seconds: 95400 ms skipping forward
        // seeks to 105 s. No seek happens at position 0.
        final int currentPos = nexPlayerWrapper.getCurrentPosition();
        if (currentPos > 0) {
            seekTo((currentPos / MILLI_SEC_CONVERSION) + seconds);
        }
    }

    @Override
    public void onSkipForward() {
        onSkip(true);
    }

    @Override
    public void onSkipBackward() {
        onSkip(false);
    }

    @Override
    public void onDoubleTap() {
        // A double tap acts like the play/pause button, with the same RUNNING and error-dialog
        // guards.
        onPlayPauseClicked();
    }

    @Override
    public void onSingleTap() {
        boolean consumed = false;
        // The non-short-circuit |= offers the tap to every behaviour; the controls toggle only if
        // none consumed it.
        for (final SkyPlayerBehaviour skyPlayerBehaviour : behaviors) {
            consumed |= skyPlayerBehaviour.onSingleTap(SkyPlayerActivity.this);
        }

        if (!consumed) {
            toggleDisplayOfControls();
        }
    }

    @Override
    public void seekTo(final int second) {
        // Locks are released before the checks; seek completion (command 11) resumes playback and
        // reacquires them. With an uninitialized player nothing else happens.
        screenLocker.releaseLocks();
        if (!screenMirroringRestriction.isConnected()) {
            if (!installedAppChecker.hasRestrictedAppsInstalled()) {
                if (nexPlayerWrapper.isInitialized()) {
                    convivaManager.sendPlayerSeekStart(second);
                    // The seek is reported to analytics first, the seconds are converted to
                    // milliseconds, and captions from the old position are cleared.
                    nexPlayerWrapper.seek(second * MILLI_SEC_CONVERSION);
                    clearSubtitles();
                }
            } else {
                handleError(PlayerError.RESTRICTED_INSTALLED_APPS);
            }
        } else {
            handleError(PlayerError.SCREEN_MIRRORING_RESTRICTION);
        }
    }

    @Override
    public int getContentDuration() {
        // Both values come straight from the player wrapper.
        return nexPlayerWrapper.getDuration();
    }

    @Override
    public int getContentBuffer() {
        return nexPlayerWrapper.getBufferStatus();
    }

    @Override
    public void setAudioTrackID(int trackId) {
        // A track carried over by startWatchNext overrides the requested id once and is then
        // cleared, so later choices apply directly.
        final Integer selectedAudioTrackID = playableAsset.getSelectedAudioTrackID();
        if (selectedAudioTrackID != null) {
            trackId = selectedAudioTrackID;
            playableAsset.setSelectedAudioTrackID(null);
        }
        nexPlayerWrapper.setAudioTrackID(trackId);
    }

    @Override
    public void setSubtitlesTrackID(int trackId) {
        // Same one-shot override as audio; when the final id equals the disabled marker, -2,
        // captions on screen are cleared as well.
        final Integer selectedSubtitleTrackID = playableAsset.getSelectedSubtitleTrackID();
        if (selectedSubtitleTrackID != null) {
            trackId = selectedSubtitleTrackID;
            playableAsset.setSelectedSubtitleTrackID(null);
        }
        nexPlayerWrapper.setSubtitlesTrackID(trackId);
        if (trackId == getDisabledSubtitleTrack()) {
            clearSubtitles();
        }
    }

    @Override
    public void onTrackDown(final NexPlayer nexPlayer, final int trackType, final int trackId) {
    }

    @Override
    public void onRecovery(NexPlayer nexPlayer, int nexError, final int nexErrorStatusCode, Object o) {

    }

    @Override
    public void onSessionData(NexPlayer nexPlayer, NexSessionData[] sessionData) {

    }

    @Override
    public void onTimedMetaRenderRender(NexPlayer nexPlayer, NexID3TagInformation nexID3TagInformation) {

    }

    @Override
    public void onVideoRenderCreate(NexPlayer nexPlayer, int width, int height, Object rgbBuffer) {

    }

    @Override
    public void onVideoRenderRender(NexPlayer nexPlayer) {

    }

    @Override
    public void onDisplayedRectChanged() {

    }

    /**
     * Focus changes are ignored; only the becoming-noisy broadcast pauses playback.
     */
    @Override
    public void onAudioFocusChange(final int focusChangeType) {
    }

    @Override
    public void onReceive(Context context, Intent intent, BroadcastReceiver receiver) {
        // Audio becoming noisy pauses. A connectivity change, with the warning setting on (default
        // true), raises STREAMING_OVER_3G only for mobile data when the content is neither
        // download-and-play nor a trailer.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            pausePlayer();
        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (skyPreferences.getBoolean("SETTINGS_NOTIFY_USING_3G", true)) {
                final boolean mobileConnected = connectivityChecker.isConnectedMobileData();
                final boolean isDownloadAndPlay = getIntent().getBooleanExtra(SkyPlayerActivity.PARAM_DOWNLOAD_AND_PLAY, false);
                if (mobileConnected && !isDownloadAndPlay && !isTrailer) {
                    handleError(PlayerError.STREAMING_OVER_3G);
                }
            }
        }
    }

    void handleError(final PlayerError playerError) {
        // Convenience overloads that add empty, DRM-error or engine-error detail text before
        // delegating to the String version.
        handleError(playerError, "");
    }

    void handleError(final PlayerError playerError, final DRMError drmError) {
        handleError(playerError, String.format("DRMError:%s", drmError));
    }

    void handleError(final NexErrorCode nexErrorCode) {

        final PlayerError playerError;
        // Open timeouts become TIMEOUT, network protocol and download network errors become
        // CONNECTION_ERROR, URL parse and invalid responses get their own types, and every other
        // code becomes OTHER.
        if (NexErrorCode.SOURCE_OPEN_TIMEOUT == nexErrorCode) {
            playerError = PlayerError.TIMEOUT;
        } else if (NexErrorCode.UNKNOWN == nexErrorCode) {
            playerError = PlayerError.UNKNOWN;
        } else if (NexErrorCode.ERROR_NETWORK_PROTOCOL == nexErrorCode
                || NexErrorCode.HTTPDOWNLOADER_ERROR_NETWORK == nexErrorCode) {
            playerError = PlayerError.CONNECTION_ERROR;
        } else if (NexErrorCode.HTTPDOWNLOADER_ERROR_PARSE_URL == nexErrorCode) {
            playerError = PlayerError.PARSE;
        } else if (NexErrorCode.HTTPDOWNLOADER_ERROR_NETWORK_INVALID_RESPONSE == nexErrorCode) {
            playerError = PlayerError.INVALID_ENDPOINT;
        } else {
            playerError = PlayerError.OTHER;
        }

        handleError(playerError, String.format("NexErrorCode:%s", nexErrorCode));
    }

    void handleError(final PlayerError playerError, final String additionalDetails) {

        // Only one error is handled at a time and none once finishing. Each case chooses the
        // dialog, the analytics names and whether the error is sent as a message; reporting,
        // pausing and ending the session follow the switch.
        if (!errorDialogShowing && !isFinishing()) {

            runOnUiThread(() -> {

                errorDialogShowing = true;

                final String playerCodeHeader = ApplicationModule.resources().getString(R.string.playbackErrorHeader);

                final String firebaseErrorName;
                final String firebaseErrorDetail;
                final String firebaseAnalysisDetails;

                final String analyticsMessageBody;

                boolean sendConvivaMessage;

                final boolean haveAvailableSpace = CheckAvailableSpaceUtils.haveAvailableSpace();
                // Low free storage overrides whatever error was raised and always shows the
                // not-enough-space popup.
                if (!haveAvailableSpace) {
                    firebaseErrorDetail = getString(R.string.notEnoughSpaceToStreaming);
                    dialogHelper.showNotEnoughSpacePopup();
                    firebaseErrorName = "Not enough available space";
                    analyticsMessageBody = "";
                    firebaseAnalysisDetails = "";
                    sendConvivaMessage = true;
                } else {
                    switch (playerError) {
                        // Both restriction errors pause the player and are not sent as analytics
                        // error messages.
                        case RESTRICTED_INSTALLED_APPS:
                            dialogHelper.showRestrictedAppsInstalledError();
                            firebaseErrorDetail = getString(R.string.errorRestrictedAppsInstalledBody);
                            firebaseErrorName = playerError.name();
                            analyticsMessageBody = "";
                            firebaseAnalysisDetails = "";
                            pausePlayer();
                            sendConvivaMessage = false;
                            break;
                        case SCREEN_MIRRORING_RESTRICTION:
                            AnalyticsForErrorMessage.ERROR_HDMI_RESTRICTION_BODY.setAnalyticsMessageForErrors();
                            dialogHelper.showScreenMirroringRestrictionError();
                            pausePlayer();
                            firebaseErrorDetail = AnalyticsForErrorMessage.ERROR_HDMI_RESTRICTION_BODY.getMessage();
                            analyticsMessageBody = firebaseErrorDetail;
                            firebaseErrorName = playerError.name();
                            firebaseAnalysisDetails = "";
                            sendConvivaMessage = false;
                            break;
                        case CONNECTION_ERROR:
                            if (isTrailer) {
                                AnalyticsForErrorMessage.TRAILER_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors();
                                dialogHelper.showGenericErrorCodePlayback(14, ApplicationModule.resources().getString(R.string.trailerErrorHeader), AnalyticsForErrorMessage.TRAILER_ERROR_NETWORK_CONNECTION.getMessage());
                                analyticsMessageBody = AnalyticsForErrorMessage.TRAILER_ERROR_NETWORK_CONNECTION.getMessage();
                            } else {
                                AnalyticsForErrorMessage.PLAYBACK_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors();
                                dialogHelper.showGenericErrorCodePlayback(14, playerCodeHeader, AnalyticsForErrorMessage.PLAYBACK_ERROR_NETWORK_CONNECTION.getMessage());
                                analyticsMessageBody = AnalyticsForErrorMessage.PLAYBACK_ERROR_NETWORK_CONNECTION.getMessage();
                            }
                            firebaseErrorDetail = analyticsMessageBody;
                            firebaseErrorName = playerError.name();
                            // Example detail: a trailer gives "CONNECTION_ERROR isTrailer = true".
                            firebaseAnalysisDetails = String.format("%s %s %s", PlayerError.CONNECTION_ERROR.name(), IS_TRAILER, isTrailer);
                            sendConvivaMessage = true;
                            break;
                        case TIMEOUT:
                            AnalyticsForErrorMessage.PLAYBACK_ERROR_API_RESPONSE_TIMEOUT.setAnalyticsMessageForErrors();
                            dialogHelper.showGenericErrorCodePlayback(14, playerCodeHeader, AnalyticsForErrorMessage.PLAYBACK_ERROR_API_RESPONSE_TIMEOUT.getMessage());
                            analyticsMessageBody = AnalyticsForErrorMessage.PLAYBACK_ERROR_API_RESPONSE_TIMEOUT.getMessage();
                            firebaseErrorDetail = analyticsMessageBody;
                            firebaseErrorName = PlayerError.TIMEOUT.name();
                            firebaseAnalysisDetails = PlayerError.TIMEOUT.name();
                            sendConvivaMessage = true;
                            break;
                        case DRM_LICENSE_NO_RIGHTS:
                        case DRM_LICENSE:
                        case DRM_ERROR:
                            firebaseErrorName = playerError.name();
                            firebaseErrorDetail = "DRM agent does not have any kind of licence. DRM error: " + playerError.toString();
                            analyticsMessageBody = "";
                            firebaseAnalysisDetails = String.format("%s | %s | %s", PlayerError.DRM_LICENSE_NO_RIGHTS.name(), PlayerError.DRM_LICENSE.name(), PlayerError.DRM_ERROR.name());
                            sendConvivaMessage = true;

                            // DRM errors open the generic dialog activity for a result with one
                            // primary OK button and also start a background licence update.
                            final ArrayList<DialogButtonVO> buttons = new ArrayList<>();
                            buttons.add(
                                    DialogButtonVO.Builder.aDialogButtonVO()
                                            .isPrimary(true)
                                            .resultCode(35)
                                            .label(getString(R.string.txtOk))
                                            .build());
                            startActivityForResult(NavigationController.getSkyGenericDialogIntent(
                                    this,
                                    playerCodeHeader,
                                    getString(R.string.playbackError),
                                    AlertType.ERROR,
                                    buttons,
                                    0), 1016);

                            ThreadUtils.parallelExecute(DRMLicensesUpdaterTask.class);
                            break;
                        case STREAMING_OVER_3G:
                            // The mobile-data warning is shown at most once per asset flag and
                            // activity instance; later repeats clear the flag and return before
                            // any reporting or pausing.
                            if (!playableAsset.getUserShown3gDialog() && !session3gWarningShown) {
                                dialogHelper.show3gConnectionWarningPopup(55, 0);
                                session3gWarningShown = true;
                                AnalyticsForErrorMessage.YOU_ARE_CURRENTLY_ON_3G.setAnalyticsMessageForErrors();
                                firebaseErrorDetail = AnalyticsForErrorMessage.YOU_ARE_CURRENTLY_ON_3G.getMessage();
                                analyticsMessageBody = firebaseErrorDetail;
                                firebaseErrorName = playerError.name();
                                firebaseAnalysisDetails = "";
                                sendConvivaMessage = false;
                            } else {
                                errorDialogShowing = false;
                                return;
                            }
                            break;
                        case PARSE:
                            AnalyticsForErrorMessage.PLAYBACK_ERROR_API_MALFORMED_RESPONSE_DATA.setAnalyticsMessageForErrors();
                            dialogHelper.showGenericErrorCodePlayback(14, playerCodeHeader, AnalyticsForErrorMessage.PLAYBACK_ERROR_API_MALFORMED_RESPONSE_DATA.getMessage());
                            analyticsMessageBody = AnalyticsForErrorMessage.PLAYBACK_ERROR_API_MALFORMED_RESPONSE_DATA.getMessage();
                            firebaseErrorDetail = analyticsMessageBody;
                            firebaseErrorName = PlayerError.PARSE.name();
                            firebaseAnalysisDetails = PlayerError.PARSE.name();
                            sendConvivaMessage = true;
                            break;
                        case INVALID_ENDPOINT:
                            AnalyticsForErrorMessage.PLAYBACK_ERROR_API_INVALID_ENDPOINT.setAnalyticsMessageForErrors();
                            dialogHelper.showGenericErrorCodePlayback(14, playerCodeHeader, AnalyticsForErrorMessage.PLAYBACK_ERROR_API_INVALID_ENDPOINT.getMessage());
                            analyticsMessageBody = AnalyticsForErrorMessage.PLAYBACK_ERROR_API_INVALID_ENDPOINT.getMessage();
                            firebaseErrorDetail = analyticsMessageBody;
                            firebaseErrorName = PlayerError.INVALID_ENDPOINT.name();
                            firebaseAnalysisDetails = PlayerError.INVALID_ENDPOINT.name();
                            sendConvivaMessage = true;
                            break;
                        case ERROR_TRAILER:
                            AnalyticsForErrorMessage.TRAILER_ERROR_UNKNOWN.setAnalyticsMessageForErrors();
                            dialogHelper.showGenericErrorCodePlayback(14, ApplicationModule.resources().getString(R.string.trailerErrorHeader), AnalyticsForErrorMessage.TRAILER_ERROR_UNKNOWN.getMessage());
                            analyticsMessageBody = AnalyticsForErrorMessage.TRAILER_ERROR_UNKNOWN.getMessage();
                            firebaseErrorDetail = analyticsMessageBody;
                            firebaseErrorName = PlayerError.ERROR_TRAILER.name();
                            firebaseAnalysisDetails = PlayerError.ERROR_TRAILER.name();
                            sendConvivaMessage = true;
                            break;
                        case UNKNOWN:
                            AnalyticsForErrorMessage.PLAYBACK_ERROR_UNKNOWN.setAnalyticsMessageForErrors();
                            dialogHelper.showGenericErrorCodePlayback(14, playerCodeHeader, AnalyticsForErrorMessage.PLAYBACK_ERROR_UNKNOWN.getMessage());
                            analyticsMessageBody = AnalyticsForErrorMessage.PLAYBACK_ERROR_UNKNOWN.getMessage();
                            firebaseErrorDetail = analyticsMessageBody;
                            firebaseErrorName = playerError.name();
                            firebaseAnalysisDetails = PlayerError.UNKNOWN.name();
                            sendConvivaMessage = true;
                            break;
                        case ENABLE_DOWNLOAD:
                            AnalyticsForErrorMessage.PLAYBACK_ERROR_API_INVALID_ENDPOINT.setAnalyticsMessageForErrors();
                            dialogHelper.showGenericErrorCodePlayback(55, playerCodeHeader, AnalyticsForErrorMessage.PLAYBACK_ERROR_API_INVALID_ENDPOINT.getMessage());
                            firebaseErrorDetail = AnalyticsForErrorMessage.PLAYBACK_ERROR_API_INVALID_ENDPOINT.getMessage();
                            analyticsMessageBody = firebaseErrorDetail;
                            firebaseErrorName = playerError.name();
                            firebaseAnalysisDetails = "";
                            sendConvivaMessage = true;
                            break;
                        case OTHER:
                            // OTHER chooses its message from the current connection: unknown error
                            // when connected, network error otherwise. Example detail: "OTHER -
                            // isConnected = false".
                            final boolean isConnected = connectivityChecker.isConnected();
                            if (isConnected) {
                                AnalyticsForErrorMessage.PLAYBACK_ERROR_UNKNOWN.setAnalyticsMessageForErrors();
                                dialogHelper.showGenericErrorCodePlayback(14, playerCodeHeader, AnalyticsForErrorMessage.PLAYBACK_ERROR_UNKNOWN.getMessage());
                                analyticsMessageBody = AnalyticsForErrorMessage.PLAYBACK_ERROR_UNKNOWN.getMessage();
                            } else {
                                AnalyticsForErrorMessage.PLAYBACK_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors();
                                dialogHelper.showGenericErrorCodePlayback(14, playerCodeHeader, AnalyticsForErrorMessage.PLAYBACK_ERROR_NETWORK_CONNECTION.getMessage());
                                analyticsMessageBody = AnalyticsForErrorMessage.PLAYBACK_ERROR_NETWORK_CONNECTION.getMessage();
                            }
                            firebaseErrorDetail = analyticsMessageBody;
                            firebaseErrorName = playerError.name();
                            firebaseAnalysisDetails = String.format("%s - %s %s", PlayerError.OTHER.name(), IS_CONNECTED, isConnected);
                            sendConvivaMessage = true;
                            break;
                        default:
                            firebaseErrorDetail = "undefined";
                            analyticsMessageBody = "";
                            firebaseErrorName = playerError.name();
                            firebaseAnalysisDetails = "";
                            sendConvivaMessage = true;
                            break;
                    }

                }

                // The error is logged under the trailer, download or streaming category before the
                // player is paused.
                initializeFirebaseError(firebaseErrorName, firebaseErrorDetail);

                // Only a player in state 3 is paused here; the restriction cases already paused
                // it.
                if (nexPlayerWrapper.isInitialized() && nexPlayerWrapper.getState() == 3) {
                    pausePlayer();
                }

                if (sendConvivaMessage) {
                    // Example message: "TIMEOUT - " followed by the timeout text chosen above.
                    convivaManager.sendErrorMessage(String.format("%s - %s", firebaseAnalysisDetails, analyticsMessageBody));
                }

                // Every handled error ends the analytics session; result code 14 in
                // onAlertDialogResult starts a new one.
                sessionID = convivaManager.stopConvivaSession(sessionID);

                // Behaviours receive the error, the message shown to analytics and the extra
                // details passed by the caller.
                StreamSupport.stream(behaviors).forEach(skyPlayerBehaviour -> skyPlayerBehaviour.onError(SkyPlayerActivity.this, playerError, analyticsMessageBody, additionalDetails));
            });
        }
    }

    private void initializeFirebaseError(final String errorName, final String errorDetail) {
        // Trailers are logged as trailer errors; otherwise a stored download record decides
        // between download and streaming errors.
        if (isTrailer) {
            FirebaseEventLogger.setPlaybackTrailerErrorFirebase(playableAsset, errorName, errorDetail);
        } else {
            final DrmDownload download = downloadsRepository.getDownloadForId(playableAsset.getAssetId());
            if (download != null) {
                FirebaseEventLogger.setPlaybackDownloadsErrorFirebase(playableAsset, errorName, errorDetail);
            } else {
                FirebaseEventLogger.setPlaybackStreamingErrorFirebase(playableAsset, errorName, errorDetail);
            }
        }
    }

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean dontShowAgain, final Bundle extras) {
        // Cleared first so a later error can show its dialog even when the result is not handled
        // below.
        errorDialogShowing = false;

        // Ticking "don't show again" on request 13 turns off the setting that onReceive reads
        // before raising the mobile-data warning.
        if (requestCode == 13 && dontShowAgain) {
            skyPreferences.addOrUpdateBoolean("SETTINGS_NOTIFY_USING_3G", false);
        }
        // For request 49, any result other than 2 re-checks mirroring: still connected shows the
        // restriction again, otherwise playback resumes.
        if (requestCode == 49 && resultCode != 2) {
            // Secure check, was the device still connected?
            if (screenMirroringChecker.isConnected()) {
                dialogHelper.showScreenMirroringRestrictionError();
            } else {
                resumePlayer();
            }
            return;
        }

        // 14 is the code handleError passes to its generic dialogs and starts a new analytics
        // session before resuming; 55 stops and rebuilds playback; 22 resumes; 9 opens system
        // settings and finishes; 2 returns result 2 and finishes. Other codes only clear the flag.
        switch (resultCode) {
            case 2:
                setResult(2);
                finish();
                break;
            case 14:
                recreateConvivaSessionOnError();
                resumePlayer();
                break;
            case 55:
                stopPlayback();
                initializePlay();
                break;
            case 22:
                resumePlayer();
                break;
            case 9:
                final Intent i = new Intent(Settings.ACTION_SETTINGS);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Headset hook and all three media play/pause keys go through the same play/pause toggle.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                onPlayPauseClicked();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean canCommitTransaction() {
        // Reflects the lifecycle flag set in onCreate, onStart, onResume, onPause, onStop,
        // onSaveInstanceState and onDestroy.
        return canCommitTransaction;
    }

    @Override
    public int getBingeWatchCounter() {
        // Read from the asset that started this activity.
        return playableAsset.getBingeWatchCounter();
    }

    private void showProgress() {
        // The bar appears only if it is still flagged after the resource-defined delay, so
        // buffering that ends sooner never shows it.
        progressBarVisible = true;
        final int delayInMilliSeconds =
                MainAppModule.resources().getInteger(R.integer.player_progress_delay_ms);
        handler.postDelayed(progressBarRunnable, delayInMilliSeconds);
    }

    private void hideProgress() {
        // On the UI thread, clearing the flag also removes every pending post of
        // progressBarRunnable before hiding the bar.
        runOnUiThread(() -> {
            if (progressBarVisible) {
                progressBarVisible = false;
                handler.removeCallbacks(progressBarRunnable);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public Resources getResources() {
        // Returns the application's resources in place of this activity's.
        return ApplicationModule.application().getResources();
    }

    @Override
    public int getDefaultAudioTrack() {
        // Sentinel track ids: -1 for the default audio track and -2 for subtitles turned off,
        // which setSubtitlesTrackID compares against.
        return -1;
    }

    @Override
    public int getDisabledSubtitleTrack() {
        return -2;
    }

    private HashMap<String, Integer> getAvailableAudioStreams(final NexContentInformation contentInformation) {
        // stream type 0: audio
        return getAvailableStreams(contentInformation, 0);
    }

    private HashMap<String, Integer> getAvailableSubtitlesStreams(final NexContentInformation contentInformation) {
        // stream type 2: subtitles
        return getAvailableStreams(contentInformation, 2);
    }

    /**
     * Maps each decoded stream name to its track id for streams of the requested type. Duplicate
     * names keep the last id, and every stream without a name tag shares the "(null)" key.
     */
    private HashMap<String, Integer> getAvailableStreams(final NexContentInformation contentInformation, final int type) {
        final HashMap<String, Integer> availableLanguageStreams = new HashMap<>();
        for (int x = 0; x < contentInformation.mStreamNum; x++) {
            final int trackId = contentInformation.mArrStreamInformation[x].mID;
            final String name = getStringData(contentInformation.mArrStreamInformation[x].mName);

            final int streamType = contentInformation.mArrStreamInformation[x].mType;
            if (streamType == type) {
                availableLanguageStreams.put(name, trackId);
            }
        }
        return availableLanguageStreams;
    }

    private String getStringData(final NexID3TagText tag) {
        if (tag != null) {
            try {
                // The whole byte array is decoded with EUC-KR; if that charset is unavailable the
                // stack trace is printed and the default text is returned.
                return new String(tag.getTextData(), 0, tag.getTextData().length, STR_DATA_CHAR_SET);
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return STR_DATA_DEFAULT;
    }

    private void uglyHackForAndroidOreoBug(final int activityInfo) {
        // Only phones at API 27 and above get the requested orientation; tablets and older
        // versions are left as they are.
        if (!ViewUtils.isTablet(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(activityInfo);
        }
    }

    private void startConviva(final boolean isDownloadAndPlay) {
        // Replaces sessionID with the id returned for this asset's new video session.
        this.sessionID = convivaManager.startConvivaSessionVideo(playableAsset, isDownloadAndPlay);
    }

    private void recreateConvivaSessionOnError() {
        // Starts a new session and attaches it to the current player after an error dialog is
        // dismissed.
        startConviva(getIntent().getBooleanExtra(PARAM_DOWNLOAD_AND_PLAY, false));
        attachConvivaToPlayer();
    }

    @Override
    public Activity getActivity() {
        // Lets helpers that receive this object reach it as a plain Activity.
        return this;
    }

    @Override
    public void onSecondaryScreenConnected() {
        // A second screen is handled as a NO_RIGHTS DRM error; errorReceived then picks the
        // mirroring error when the checker reports a connection.
        errorReceived(DRMError.NO_RIGHTS);
    }
}
