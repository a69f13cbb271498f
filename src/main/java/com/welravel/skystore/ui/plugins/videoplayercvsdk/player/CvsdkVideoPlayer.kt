/*
 * Plays one CoreSDK video session inside a Flutter platform view and reports its events through a
 * buffered event sink. Construction attaches the sink to the event channel and starts SDK
 * initialisation. Only when initialisation succeeds does startPlayback attach a player controller
 * and create a session, using a completed download if there is one and the streaming manifest
 * otherwise. Unless no playable source is found, two broadcast receivers are then registered and
 * picture-in-picture parameters are set, so the PiP controls and the PlayerControls methods act on
 * the same playerSession and pipState. release switches off PiP auto-enter, ends the session,
 * disposes the surface and unregisters the receivers.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.player

import android.app.Activity
import android.app.AppOpsManager
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Build
import android.util.Rational
import captions.CaptionStyle
import com.welravel.skystore.ui.plugins.videoplayercvsdk.PlayerOrientation
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.BufferingEventSink
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.FlutterSinkEvent
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.FlutterSyncError
import com.welravel.skystore.ui.plugins.videoplayercvsdk.utils.sendError
import com.welravel.skystore.ui.plugins.videoplayercvsdk.utils.sendEvent
import com.welravel.skystore.ui.plugins.videoplayercvsdk.utils.setUpEventChannel
import com.sky.core.player.sdk.addon.conviva.ConvivaConfiguration
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.DownloadSessionItem
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SdkConfiguration
import com.sky.core.player.sdk.ovpService.OvpProviderBase
import com.sky.core.player.sdk.playerController.PlayerController
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.ui.VideoSizeMode
import app.compat.view.ApiHelper
import androidx.annotation.VisibleForTesting
import app.errors.PlayerError
import timber.log.Timber
import io.flutter.plugin.common.EventChannel
import app.nativeview.NativePlatformView
import pip.PipActionsFactory
import pip.PipActionsListener
import pip.PipActionsReceiver
import pip.PipModeReceiver
import pip.PipState
import app.util.PlayerConfigurationFactory
import app.util.PlayerInitializer
import app.util.VodRequestFactory
import strings.StringDecoder
import java.util.concurrent.TimeUnit

/**
 * The constructor defaults take the shared CoreSDK instance and the library initializer and
 * factories. The session event listener defaults to one that writes into the same eventSink, and
 * playbackPosition relies on it by casting it to CvsdkSessionEventListener.
 */
internal class CvsdkVideoPlayer constructor(
    eventChannel: EventChannel,
    private val playbackInfo: PlaybackRequest,
    val playbackSurface: NativePlatformView,
    private val activity: Activity,
    private val eventSink: BufferingEventSink = BufferingEventSink(),
    private val coreSdk: CoreSDK = CoreSDK.getInstanceOrCreate(),
    private val cvsdkInitialiser: PlayerInitializer = PlayerInitializer,
    private val configurationFactory: PlayerConfigurationFactory = PlayerConfigurationFactory,
    private val videoPlatformIntegrationProvider: OvpProviderBase = OvpServiceStub(),
    private val sessionItemFactory: VodRequestFactory = VodRequestFactory,
    private val sessionEventListener: SessionEventListener = CvsdkSessionEventListener(eventSink, activity),
    private val convivaConfig: ConvivaConfiguration?,
    private var playerAspect: VideoSizeMode = VideoSizeMode.FIT_WIDTH,
) : PlayerControls {
    /**
     * Set by startPlayback; release ends its session.
     */
    private var playerController: PlayerController? = null
    /**
     * Stays null until a download or streaming session is created, and every control method calls
     * it through ?., so calls made before then have no effect.
     */
    private var playerSession: SessionController? = null
    /**
     * Kept so release can unregister it; stays null if startPlayback returned before registering
     * receivers.
     */
    private var screenStateReceiver: PipActionsReceiver? = null
    private var pipActionReceiver: PipModeReceiver? = null
    /**
     * Decides whether the PiP actions offer play or pause. pause, resume and the PiP play and
     * pause actions change it, and it is set to Playing once a session is created.
     */
    private var pipState: PipState = PipState.Paused
    /**
     * Caption style shared by download and streaming sessions.
     */
    private val playerConfig =
        CaptionStyle(
            textHeight = 20.0f,
        )

    /**
     * Order matters here: the sink is attached to the channel before initialisation starts,
     * because the init callbacks send events and errors into it.
     */
    init {
        setUpEventChannel(eventSink, eventChannel)
        initialiseCvsdk()
    }

    /**
     * The when is an expression, so these two PipState cases must cover every state. A new factory
     * is built from the application context on each call.
     */
    private fun buildPipActions(pipState: PipState): List<RemoteAction> {
        val pipActionsFactory = PipActionsFactory(activity.applicationContext)
        return when (pipState) {
            is PipState.Playing -> pipActionsFactory.createActions(pipState)
            is PipState.Paused -> pipActionsFactory.createActions(pipState)
        }
    }

    /**
     * Initialises the SDK asynchronously, and the single-shot callback either starts playback or
     * reports the PlayerError. The player name comes from the Conviva configuration when one is
     * given, and from a decoded constant otherwise.
     */
    private fun initialiseCvsdk() {
        cvsdkInitialiser.initialize(
            coreSdk = coreSdk,
            configurationFactory = configurationFactory,
            context = activity.applicationContext,
            videoPlatformIntegrationProvider = videoPlatformIntegrationProvider,
            playerName = convivaConfig?.playerName ?: StringDecoder.decode(30972),
            completable =
                SingleShotCallback(
                    onSuccess = { startPlayback() },
                    onError = { handleError(it) },
                ),
        )
    }

    /**
     * Asks AppOpsManager whether an operation named by a decoded string is allowed for this app's
     * uid and package. Any result other than MODE_ALLOWED gives false.
     */
    private fun canEnterPip(context: Context): Boolean {
        return run {
            val appOps = context.getSystemService(StringDecoder.decode(30976)) as AppOpsManager
            appOps.checkOpNoThrow(
                StringDecoder.decode(30978),
                android.os.Process.myUid(),
                context.packageName,
            ) == AppOpsManager.MODE_ALLOWED
        }
    }

    /**
     * Each seek action moves 10000 ms (10 s). Play and pause first record the new state and
     * rebuild the PiP params so the shown action flips, then resume or pause the session.
     */
    private fun registerScreenReceiver() {
        val screenStateFilter = IntentFilter(StringDecoder.decode(30979))
        screenStateReceiver =
            PipActionsReceiver(
                object : PipActionsListener {
                    override fun onSeekForward() {
                        playerSession?.fastForward(10000L)
                    }

                    override fun onSeekBackward() {
                        playerSession?.rewind(10000L)
                    }

                    override fun onPlay() {
                        pipState = PipState.Playing
                        updatePipParams(pipState)

                        playerSession?.resume()
                    }

                    override fun onPause() {
                        pipState = PipState.Paused
                        updatePipParams(pipState)
                        playerSession?.pause()
                    }

                    override fun onEnterPip() {
                        enterPipMode(pipState)
                    }
                },
            )
        // From API 33 (TIRAMISU) a dynamically registered receiver needs an export flag, and
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(
                screenStateReceiver,
                screenStateFilter,
                Context.RECEIVER_NOT_EXPORTED,
            )
        } else {
            activity.registerReceiver(screenStateReceiver, screenStateFilter)
        }
    }

    /**
     * Logs each pip-mode change the receiver reports, then forwards it to Flutter as
     * PipModeUpdate.
     */
    private fun registerPipReceiver() {
        val pipModeFilter = IntentFilter(StringDecoder.decode(30980))
        pipActionReceiver =
            PipModeReceiver { isInPipMode ->
                Timber.tag(StringDecoder.decode(30981)).d("${StringDecoder.decode(30982)}$isInPipMode")
                eventSink.sendEvent(FlutterSinkEvent.PipModeUpdate(isInPipMode))
            }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(
                pipActionReceiver,
                pipModeFilter,
                Context.RECEIVER_NOT_EXPORTED,
            )
        } else {
            activity.registerReceiver(pipActionReceiver, pipModeFilter)
        }
    }

    /**
     * Applies Conviva as the SDK's only addon configuration; nothing happens when convivaConfig is
     * null.
     */
    private fun sendConvivaConfig(convivaConfig: ConvivaConfiguration?) {
        convivaConfig?.let {
            val convivaSdkConfiguration =
                SdkConfiguration(
                    addonConfigurations = listOf(it),
                )
            coreSdk.applyConfiguration(convivaSdkConfiguration)
        }
    }

    /**
     * Pushes actions that match the given state to the activity, so the system PiP window shows
     * matching controls.
     */
    private fun updatePipParams(pipState: PipState) {
        val pipActions = buildPipActions(pipState)
        val params = buildPipParams(pipActions)
        activity.setPictureInPictureParams(params)
    }

    /**
     * Uses the same options as streaming, except that the start position comes from the item's
     * bookmark through getResumePosition.
     */
    private fun createDownloadSession(
        downloadSessionItem: DownloadSessionItem,
        controller: PlayerController,
    ): SessionController {
        // Same bitrate cap of 3000000 that streaming sessions use.
        val videoQualityCap = VideoQualityCap.BitrateCap(3000000)

        return controller.createSession(
            sessionItem = downloadSessionItem,
            options =
                PlayerConfiguration(
                    preferredAudioLanguages = listOf(playbackInfo.preferredAudioLangValue),
                    playbackPosition = getResumePosition(downloadSessionItem.item),
                    captionSettings = playerConfig,
                    videoQualityCap = videoQualityCap,
                ),
            sessionEventListener = sessionEventListener,
        )
    }

    /**
     * Uses a fixed 16:9 ratio. The source hint is the on-screen rectangle of the playback view,
     * read at the moment of the call.
     */
    private fun buildPipParams(pipActions: List<RemoteAction>): PictureInPictureParams {
        val ratio = Rational(16, 9)
        val playbackRect =
            Rect().apply {
                playbackSurface.view.getGlobalVisibleRect(this)
            }

        val pipParamsBuilder =
            PictureInPictureParams.Builder()
                .setAspectRatio(ratio)
                .setSourceRectHint(playbackRect)
                .setActions(pipActions)

        // Auto-enter exists only from API 31 (S). release turns it off again on the same API
        // levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pipParamsBuilder.setAutoEnterEnabled(true)
        }

        return pipParamsBuilder.build()
    }

    /**
     * Builds a VOD request from the manifest and license. The stored position is in seconds, so 90
     * becomes 90000 ms.
     */
    private fun createStreamingSession(
        manifest: String,
        license: String,
        playerController: PlayerController,
    ): SessionController {
        val videoQualityCap = VideoQualityCap.BitrateCap(3000000)
        val searchSessionItem = sessionItemFactory.createVodRequest(manifest, license)

        return playerController.createSession(
            sessionItem = searchSessionItem,
            options =
                PlayerConfiguration(
                    preferredAudioLanguages = listOf(playbackInfo.preferredAudioLangValue),
                    playbackPosition = TimeUnit.SECONDS.toMillis(playbackInfo.playbackPositionValue),
                    captionSettings = playerConfig,
                    videoQualityCap = videoQualityCap,
                ),
            sessionEventListener = sessionEventListener,
        )
    }

    /**
     * Does nothing when the PiP app op is not allowed.
     */
    private fun enterPipMode(pipState: PipState) {
        val applicationContext = activity.applicationContext
        if (canEnterPip(applicationContext)) {
            val pipActions = buildPipActions(pipState)
            val params = buildPipParams(pipActions)
            activity.enterPictureInPictureMode(params)
        }
    }

    /**
     * A missing bookmark resumes at 0, and a missing duration entry keeps the bookmark as is. A
     * duration value that is not numeric makes toLong throw. For example, a duration of 3600 s
     * gives a limit of 3528000 ms: a bookmark of 3550000 restarts at 0, and one of 1200000 resumes
     * there.
     */
    @VisibleForTesting
    fun getResumePosition(downloadItem: DownloadItem): Long {
        val resumeMark = downloadItem.playbackBookmark?.time ?: ZERO_LONG
        val duration = downloadItem.metaDataMap?.get(StringDecoder.decode(30994))?.toLong()

        // The duration is in seconds; a bookmark past 98% of it starts playback from the beginning
        return duration?.let {
            // The comparison is strict, so a bookmark exactly at the limit still resumes.
            if (resumeMark > (it * 1000 * 0.98).toLong()) {
                ZERO_LONG
            } else {
                resumeMark
            }
        } ?: resumeMark
    }

    /**
     * A blank id never matches. Only the first download with this asset id in state Downloaded is
     * used, wrapped in a DownloadSessionItem with 1L as its first argument.
     */
    private fun findCompletedDownload(assetId: String): DownloadSessionItem? {
        if (assetId.isBlank()) return null
        return coreSdk.getDownloadManager().getDownloads()
            .firstOrNull { it.assetIdentifier == assetId && it.stateValue == DownloadState.Downloaded }
            ?.let { DownloadSessionItem(1L, item = it) }
    }

    /**
     * Runs only from the initialisation success callback.
     */
    private fun startPlayback() {
        sendConvivaConfig(convivaConfig)
        // A finished download takes priority over the manifest.
        val completedDownload = findCompletedDownload(playbackInfo.assetIdValue)
        playerController =
            coreSdk.attachPlayerController(
                videoPlayerView = playbackSurface.view,
                activity = activity,
            )

        // If attaching returns null, no session is created, but the receivers and PiP params below
        // are still set up.
        playerController?.apply {
            playerSession =
                when {
                    completedDownload != null -> createDownloadSession(completedDownload, this)
                    playbackInfo.manifestValue.isNotBlank() ->
                        createStreamingSession(
                            playbackInfo.manifestValue,
                            playbackInfo.licenseValue,
                            this,
                        )

                    else -> {
                        // This branch runs when there is neither a download nor a manifest.
                        // Because apply is inline, the return leaves startPlayback itself, so no
                        // receivers are registered and no PiP params are set.
                        eventSink.sendError(
                            FlutterSyncError.DecodeError(StringDecoder.decode(30985)),
                        )
                        return
                    }
                }
            pipState = PipState.Playing
        }
        // Registered after the session exists, so the PiP actions act on it.
        registerScreenReceiver()
        registerPipReceiver()
        updatePipParams(pipState)
    }

    /**
     * Logs the code, then sends a PlaybackError (with a decoded fallback when the code is null)
     * followed by UnknownError.
     */
    private fun handleError(error: PlayerError) {
        Timber.e("${StringDecoder.decode(30987)}${error.code}")

        eventSink.sendError(FlutterSyncError.PlaybackError(error.code ?: StringDecoder.decode(30988)))
        eventSink.sendError(FlutterSyncError.UnknownError)
    }

    /**
     * Auto-enter is disabled first so the system does not move a released player into PiP. After
     * that, each receiver is unregistered only if it was registered.
     */
    override fun release() {
        Timber.d(StringDecoder.decode(30989))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.setPictureInPictureParams(
                ApiHelper.disableAutoEnter(PictureInPictureParams.Builder()).build(),
            )
        }
        playerController?.endSession()
        playbackSurface.dispose()
        screenStateReceiver?.let { activity.unregisterReceiver(it) }
        pipActionReceiver?.let { activity.unregisterReceiver(it) }
    }

    /**
     * Records Paused so the next PiP params built offer play; the current params are not rebuilt
     * here.
     */
    override fun pause() {
        pipState = PipState.Paused
        playerSession?.pause()
    }

    /**
     * Pauses and hides the surface but leaves pipState unchanged, unlike pause.
     */
    override fun stop() {
        playerSession?.pause()
        playbackSurface.hide()
    }

    override fun resume() {
        pipState = PipState.Playing
        playerSession?.resume()
    }

    /**
     * Pauses without touching pipState or the surface.
     */
    override fun suspend() {
        playerSession?.pause()
    }

    /**
     * Reads the time kept by the session event listener, which must be a CvsdkSessionEventListener
     * for the cast to succeed.
     */
    override val playbackPosition: Long
        get() = (sessionEventListener as CvsdkSessionEventListener).currentTimeInMillis

    override fun onPipExit() {
        Timber.d(StringDecoder.decode(30991))
    }

    /**
     * Acts as a toggle: FIT_WIDTH in landscape becomes FIT_HEIGHT, and every other combination,
     * including landscape again from FIT_HEIGHT, returns to FIT_WIDTH.
     */
    override fun onOrientationChanged(orientation: PlayerOrientation) {
        playerAspect =
            if (playerAspect == VideoSizeMode.FIT_WIDTH && orientation == PlayerOrientation.LANDSCAPE) {
                VideoSizeMode.FIT_HEIGHT
            } else {
                VideoSizeMode.FIT_WIDTH
            }
        playbackSurface.view.setVideoSizeMode(playerAspect)
    }

    /**
     * The Long id is narrowed with toInt before it reaches the session.
     */
    override fun selectTrack(id: Long) {
        playerSession?.selectSubtitle(id.toInt())
    }

    /**
     * Turns subtitles off as a whole rather than one track.
     */
    override fun deselectTrack(id: Long) {
        playerSession?.disableSubtitles()
    }

    /**
     * The position goes to the session unchanged, in milliseconds.
     */
    override fun seekTo(positionInMillis: Long) {
        playerSession?.seekTo(positionInMillis)
    }

    companion object {
        const val ZERO_LONG = 0L
        const val ZERO_INT = 0

        /**
         * Runs when the class is loaded, so the registration with StringDecoder happens before any
         * decode call in instance code.
         */
        init {
            StringDecoder.register(CvsdkVideoPlayer::class.java, 134)
        }
    }
}
