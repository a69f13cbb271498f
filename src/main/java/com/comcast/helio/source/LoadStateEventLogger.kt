/*
 * Turns media source load callbacks into a single load state, posting LoadStatusChanged through
 * the subscription manager only when the state actually changes, and logs each callback at debug
 * level. For video-track loads, a start sets Loading, and a completion, cancellation or canceled
 * error sets Idle; onReadingStarted sets Reading. Non-video loads and the format and discard
 * callbacks are only logged. The state is one value shared by all video loads, so the end of any
 * one of them sets Idle even while another is still running.
 */
package com.comcast.helio.source

import android.util.Log
import androidx.media3.common.C
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.LoadStatusChanged
import strings.StringDecoder
import java.io.IOException

/**
 * Logs all [MediaSourceEventListener] callback events to the device console and posts [LoadStatusChanged]
 * whenever the load state changes.
 */
class LoadStateEventLogger internal constructor(private val subscriptionManager: EventSubscriptionManager) :
  MediaSourceEventListener {

  /**
   * Starts Idle, and every assignment goes through the setter's change check, so callers just
   * assign.
   */
  private var loadState = LoadState.Idle
    private set(value) {
      // Posts only on a real transition: two video loads starting in a row post a single
      // LoadStatusChanged(Loading). The post happens before the field is written.
      if (field != value) {
        subscriptionManager.post(LoadStatusChanged(value))
      }
      field = value
    }

  /**
   * retryCount is neither checked nor logged, so a retried video load posts nothing if the state
   * is still Loading.
   */
  override fun onLoadStarted(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId?,
    loadEventInfo: LoadEventInfo,
    mediaLoadData: MediaLoadData,
    retryCount: Int
  ) {
    // Only loads whose mediaLoadData.trackType equals C.TRACK_TYPE_VIDEO change the state. Other loads are
    // only logged.
    if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
      loadState = LoadState.Loading
    }
    // Logs for every track type: the data spec, data and track type, format, selection reason and
    // data, media time range and elapsed realtime.
    Log.d(
      StringDecoder.decode(34175), StringDecoder.decode(34166) + loadEventInfo.dataSpec +
        StringDecoder.decode(34167) + mediaLoadData.dataType +
        StringDecoder.decode(34168) + mediaLoadData.trackType +
        StringDecoder.decode(34169) + mediaLoadData.trackFormat +
        StringDecoder.decode(34170) + mediaLoadData.trackSelectionReason +
        StringDecoder.decode(34171) + mediaLoadData.trackSelectionData +
        StringDecoder.decode(34172) + mediaLoadData.mediaStartTimeMs +
        StringDecoder.decode(34173) + mediaLoadData.mediaEndTimeMs +
        StringDecoder.decode(34174) + loadEventInfo.elapsedRealtimeMs
    )
  }

  /**
   * Declared without override, so it runs only when a caller invokes it directly; it sets Reading
   * whatever the track and posts only if the state was not already Reading.
   */
  fun onReadingStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
    loadState = LoadState.Reading
  }

  override fun onLoadError(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId?,
    loadEventInfo: LoadEventInfo,
    mediaLoadData: MediaLoadData,
    error: IOException,
    wasCanceled: Boolean
  ) {
    // An error on a load that was not canceled leaves the state unchanged, so a failed video load
    // stays Loading until a later completion, cancellation or canceled error.
    if (wasCanceled && mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
      loadState = LoadState.Idle
    }
    // Passes error as the throwable so its stack trace is logged, and adds load duration, bytes
    // loaded and the canceled flag to the start-log fields.
    Log.d(
      StringDecoder.decode(34191), StringDecoder.decode(34179) + loadEventInfo.dataSpec +
        StringDecoder.decode(34180) + mediaLoadData.dataType +
        StringDecoder.decode(34181) + mediaLoadData.trackType +
        StringDecoder.decode(34182) + mediaLoadData.trackFormat +
        StringDecoder.decode(34183) + mediaLoadData.trackSelectionReason +
        StringDecoder.decode(34184) + mediaLoadData.trackSelectionData +
        StringDecoder.decode(34185) + mediaLoadData.mediaStartTimeMs +
        StringDecoder.decode(34186) + mediaLoadData.mediaEndTimeMs +
        StringDecoder.decode(34187) + loadEventInfo.elapsedRealtimeMs +
        StringDecoder.decode(34188) + loadEventInfo.loadDurationMs +
        StringDecoder.decode(34189) + loadEventInfo.bytesLoaded +
        StringDecoder.decode(34190) + wasCanceled,
      error
    )
  }

  override fun onLoadCompleted(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId?,
    loadEventInfo: LoadEventInfo,
    mediaLoadData: MediaLoadData
  ) {
    // onLoadCompleted and onLoadCanceled both return a video load to Idle.
    if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
      loadState = LoadState.Idle
    }
    Log.d(
      StringDecoder.decode(34205), StringDecoder.decode(34194) + loadEventInfo.dataSpec +
        StringDecoder.decode(34195) + mediaLoadData.dataType +
        StringDecoder.decode(34196) + mediaLoadData.trackType +
        StringDecoder.decode(34197) + mediaLoadData.trackFormat +
        StringDecoder.decode(34198) + mediaLoadData.trackSelectionReason +
        StringDecoder.decode(34199) + mediaLoadData.trackSelectionData +
        StringDecoder.decode(34200) + mediaLoadData.mediaStartTimeMs +
        StringDecoder.decode(34201) + mediaLoadData.mediaEndTimeMs +
        StringDecoder.decode(34202) + loadEventInfo.elapsedRealtimeMs +
        StringDecoder.decode(34203) + loadEventInfo.loadDurationMs +
        StringDecoder.decode(34204) + loadEventInfo.bytesLoaded
    )
  }

  override fun onLoadCanceled(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId?,
    loadEventInfo: LoadEventInfo,
    mediaLoadData: MediaLoadData
  ) {
    // Same rule as onLoadCompleted; no wasCanceled check is made here, unlike onLoadError.
    if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
      loadState = LoadState.Idle
    }
    Log.d(
      StringDecoder.decode(34219), StringDecoder.decode(34208) + loadEventInfo.dataSpec +
        StringDecoder.decode(34209) + mediaLoadData.dataType +
        StringDecoder.decode(34210) + mediaLoadData.trackType +
        StringDecoder.decode(34211) + mediaLoadData.trackFormat +
        StringDecoder.decode(34212) + mediaLoadData.trackSelectionReason +
        StringDecoder.decode(34213) + mediaLoadData.trackSelectionData +
        StringDecoder.decode(34214) + mediaLoadData.mediaStartTimeMs +
        StringDecoder.decode(34215) + mediaLoadData.mediaEndTimeMs +
        StringDecoder.decode(34216) + loadEventInfo.elapsedRealtimeMs +
        StringDecoder.decode(34217) + loadEventInfo.loadDurationMs +
        StringDecoder.decode(34218) + loadEventInfo.bytesLoaded
    )
  }

  /**
   * Logging only; this method and onUpstreamDiscarded never change the state.
   */
  override fun onDownstreamFormatChanged(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId?,
    mediaLoadData: MediaLoadData
  ) {
    Log.d(
      StringDecoder.decode(34227), StringDecoder.decode(34221) + mediaLoadData.trackType +
        StringDecoder.decode(34222) + mediaLoadData.trackFormat +
        StringDecoder.decode(34223) + mediaLoadData.trackSelectionReason +
        StringDecoder.decode(34224) + mediaLoadData.trackSelectionData +
        StringDecoder.decode(34225) + mediaLoadData.mediaStartTimeMs +
        StringDecoder.decode(34226) + mediaLoadData.mediaEndTimeMs
    )
  }

  /**
   * Logs only the track type and media time range.
   */
  override fun onUpstreamDiscarded(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId,
    mediaLoadData: MediaLoadData
  ) {
    Log.d(
      StringDecoder.decode(34233), StringDecoder.decode(34230) + mediaLoadData.trackType +
        StringDecoder.decode(34231) + mediaLoadData.mediaStartTimeMs +
        StringDecoder.decode(34232) + mediaLoadData.mediaEndTimeMs
    )
  }

  /**
   * The companion is initialized together with the outer class, so the registration runs before
   * any instance method calls decode.
   */
  companion object {
    init {
      // Registers this class with the string decoder
      StringDecoder.register(LoadStateEventLogger::class.java, 819)
    }
  }
}
