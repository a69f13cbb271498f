package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.common.CaptionFormat
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.trigger.StartTimeTrigger
import com.sky.core.player.sdk.util.ScteSignalSource
import app.download.PlayoutResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.properties.Delegates

/**
 * Improves stuck subtitle issue for VOD only by hiding the subtitle track
 * 100 milliseconds before subtitle signalling starts.
 *
 * In [onSubtitleSignals], we are scheduling "clear subtitle" trigger to play just before
 * subtitle signalling starts. Then in [clearStuckSubtitlesIfNeeded] the trigger will actually
 * clear subtitle if one of them is active (CEA-608 or CEA-708).
 */
internal class StuckSubtitleRemover(
    private val playheadTriggerController: PlayheadTriggerController<PlayheadTrigger>,
    private val adCueParser: ScteSignalSource,
    private val mainThreadCoroutineScope: CoroutineScope,
    private val clearSubtitles: () -> Unit
) {
    companion object {
        const val ZERO_DELAY_MS = 0L
        const val ZERO_OFFSET_MS = 0L
    }

    private var closedCaptionActive = false
    private val pendingSignals: MutableList<Pair<Long, String>> = mutableListOf()
    /**
     * Acts only on a change from enabled to disabled. It drops every StartTimeTrigger the
     * controller holds and forgets pending signals, so they can be scheduled again later.
     */
    private var isEnabled: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue && !newValue) {
            playheadTriggerController.triggers.removeAll { it is StartTimeTrigger }
            pendingSignals.clear()
        }
    }

    private fun clearStuckSubtitlesIfNeeded() {
        // Caption state is read when the trigger fires, so track changes after scheduling are
        // honoured.
        if (closedCaptionActive) mainThreadCoroutineScope.launch {
            // With the trigger 100 ms before the splice, clearing lands about 100 ms before the
            // splice time at normal playback speed.
            delay(ZERO_DELAY_MS)
            clearSubtitles()
        }
    }

    fun onPlayoutResponse(playoutResponse: PlayoutResponse) {
        isEnabled = PlaybackType.isVod(playoutResponse.playbackType)
    }

    fun onTextTrackChanged(currentTextTrack: SubtitleTrackInfo?) {
        // A null track gives false.
        closedCaptionActive = currentTextTrack?.format in listOf(
                CaptionFormat.CEA_608,
                CaptionFormat.CEA_708
        )
    }

    fun onSubtitleSignals(signals: List<Pair<Long, String>>) {
        if (!isEnabled) return

        signals
                .filter { (presentationTimeUs, _) -> presentationTimeUs > ZERO_OFFSET_MS }
                .filterNot { pendingSignals.contains(it) }
                .apply { pendingSignals.addAll(this) }
                .mapNotNull {
                    // Signals that fail to parse are dropped.
                    runCatching { adCueParser.parseSignal(it) }.getOrNull()
                }
                .filter { spliceEvent -> spliceEvent.placementPosition - 100 > ZERO_OFFSET_MS }
                .forEach {
                    playheadTriggerController.addTrigger(
                            StartTimeTrigger(it.placementPosition - 100) { clearStuckSubtitlesIfNeeded() }
                    )
                }
    }
}
