package com.sky.core.player.sdk.sessionController

import ads.AdBreak
import ads.AdSignal
import androidx.annotation.m0_2
import com.sky.core.player.addon.common.AssetMetadataListener
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.ScreenState
import com.sky.core.player.sdk.common.AudioTrack
import com.sky.core.player.sdk.common.SubtitleTrack
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvcue.CvCueHandler
import com.sky.core.player.sdk.data.SessionDataStore
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.playerEngine.playerBase.TrackAwarePlayerEngineItem
import com.sky.core.player.sdk.util.ThreadRunner
import errors.FatalError
import errors.PlayerError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import state.PlaybackStateHolder

internal class SessionControllerImpl : SessionController,
    PlayerEngineItemListener,
    AddonManagerDelegate.AddonManagerAction,
    AssetMetadataListener,
    CvCueHandler {
    private val logTag: String
    private lateinit var sessionData: SessionItem
    private lateinit var dataSource: SessionOptions
    private var currentAsset: AudioTrack? = null
    private val dataStore: SessionDataStore
    private val sessionScope: CoroutineScope
    private val sessionJob: kotlinx.coroutines.A_2
    private val dispatcher: ThreadRunner
    private var isLive = false
    private var isStarted = false
    private var activeListener: SessionListener? = null
    private lateinit var mediaPlaybackState: PlaybackStateHolder
    private val dataSource2: SessionMetadata
    private val cueController: CvCueHandler
    private val components: SessionDependencies
    private var adBreaks: List<AdBreak>
    private var pendingAdBreaks: List<AdBreak>
    private val pendingEvents: List<AdSignal>
    private val defaultOptions: TrackPreferenceManager
    private var sessionListener: SessionListener? = null

    @m0_2
    override fun onTracksChanged(
        audioTracks: List<AudioTrack>,
        subtitleTracks: List<SubtitleTrack>
    ) {
        callbackProvider()()
        // Hidden tracks are dropped only from what the listener sees. Selection below and the
        // preference manager still use the full lists.
        val filteredSubtitleTracks = subtitleTracks.filter { !it.isHidden() }
        this.sessionListener?.onAvailableTracksChanged(audioTracks.filter { !it.isHidden() }, filteredSubtitleTracks)

        // This is null when no audio track reports itself active.
        currentAsset = audioTracks.firstOrNull { it.isActive() }
        val audioTrack = audioTracks.firstOrNull { it.isPreferred() }
        // audioTrack is null when no track is preferred; the same holds for subTrack below.
        applyAudioTrack(audioTrack)
        val subTrack = subtitleTracks.firstOrNull { it.isPreferred() }
        applySubtitleTrack(subTrack)
        if (currentAsset == null) {
            // Fall back to a track matching the active track's label
            val selectedTrackLabel =
                audioTracks.firstOrNull { it.isActive() }?.label()
            audioTracks.firstOrNull {
                it.label() == selectedTrackLabel
            }?.let { selectAudio(it.trackId()) }
        }
        defaultOptions.onTracksLoaded(dispatcher, audioTracks, subtitleTracks, this)
    }

    override fun onPlaybackException(
        exception: Exception,
        playbackType: PlaybackType,
        origin: String?
    ) {
        // This `when` covers every PlaybackType, so adding a new type breaks compilation here
        // until it is mapped. The exception is logged under origin, or logTag when origin is null.
        val tc = when (playbackType) {
            PlaybackType.VOD,
            PlaybackType.FullEventReplay,
            PlaybackType.Clip,
            PlaybackType.Preview -> cl.i_2.a(40583)
            PlaybackType.Linear,
            PlaybackType.SingleLiveEvent -> cl.i_2.a(40584)
            PlaybackType.Download -> cl.i_2.a(40582)
        }
        CvLog.logException(origin ?: logTag, exception) { tc }
    }

    override fun updateAssetMetadata(
        assetMetadata: AssetMetadata?
    ) {
        // launch returns at once, so this method can return before the addons have the new
        // metadata.
        sessionScope.launch {
            addonManager.updateAssetMetadata(assetMetadata)
        }
    }

    override fun onFatalError(error: FatalError) {
        // The error is not handled here. It is sent, with session details attached, to the state
        // machine's error channel.
        stateMachine().errorChannel().post(error.withSessionDetails())
    }

    override fun removeCue(cvCueId: String): Boolean = cueController.removeCue(cvCueId)

    @m0_2
    override fun getDuration(): Long {
        callbackProvider()()
        return durationInMillis()
    }

    override suspend fun getAdBreaksForScte35(
        scte35Signal: Pair<Long, String>,
        currentTimeInMillis: Long,
        fetchVACData: Boolean
    ): List<AdBreak> = components.adInsertion().fetchAdBreaks(scte35Signal, fetchVACData, pendingEvents)

    override fun selectSubtitle(trackId: Int) {
        // Subtitle settings go to the engine before the track is selected, so the new track uses
        // the current settings.
        dispatcher.run {
            val engineItem = playerEngineHolder
            engineItem.applySubtitleSettings(dataSource.subtitleSettings())
            engineItem.selectSubtitle(trackId)
        }
        // Requires playerEngineHolder to be a TrackAwarePlayerEngineItem, or the cast throws. The
        // preference manager gets null when no subtitle track has this id.
        val selectedTextTrack =
            (playerEngineHolder as TrackAwarePlayerEngineItem).subtitleTracks().firstOrNull { it.trackId() == trackId }
        defaultOptions.onSubtitleTrackSelected(selectedTextTrack)
    }

    override fun onFullScreenChanged(isFullScreen: Boolean) {
        val fullScreenState = if (isFullScreen) ScreenState.FULLSCREEN else ScreenState.NORMAL
        components.addons().onScreenStateChanged(fullScreenState)
    }

    override fun disableSubtitles() {
        dispatcher.run {
            playerEngineHolder.disableSubtitles()
        }
    }

    override fun onSeekMainContent(seekPositionMainContentInMilliseconds: Long) {
        // The listener is notified through the dispatcher, while the addons below are told on the
        // calling thread.
        dispatcher.run {
            activeListener?.onSeeked()
        }
        components.addons().nativePlayerDidSeek(seekPositionMainContentInMilliseconds)
    }

    override fun reportTimeout() {
        CvLog.log(logTag) { "Session timed out" }
        // A timeout is logged, then raised as a player error.
        onPlayerError(PlayerError(cl.i_2.a(40588), cl.i_2.a(40589)))
    }

    override fun reportErrorCode(code: String, message: String) {
        // This code is only logged and never raised as an error.
        CvLog.log(logTag) { "$code: $message" }
    }

    companion object
}
