package com.comcast.helio.source

import android.util.Log
import androidx.media3.common.C
import androidx.media3.exoplayer.source.H_2
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.LoadStatusChanged
import strings.StringDecoder
import java.io.IOException

/**
 * Logs all [H_2] callback events to the device console and posts [LoadStatusChanged]
 * whenever the load state changes.
 */
class LoadStateEventLogger internal constructor(private val subscriptionManager: EventSubscriptionManager) :
  H_2 {

  /**
   * The setter posts LoadStatusChanged only when the value actually changes. The initial Idle is
   * never posted.
   */
  private var loadState = LoadState.Idle
    private set(value) {
      if (field != value) {
        subscriptionManager.post(LoadStatusChanged(value))
      }
      field = value
    }

  override fun G(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId?,
    loadEventInfo: LoadEventInfo,
    mediaLoadData: MediaLoadData
  ) {
    // Only loads whose mediaLoadData.b equals C.TRACK_TYPE_VIDEO change the state. Other loads are
    // only logged.
    if (mediaLoadData.b == C.TRACK_TYPE_VIDEO) {
      loadState = LoadState.Loading
    }
    Log.d(
      StringDecoder.decode(34175), StringDecoder.decode(34166) + loadEventInfo.b +
        StringDecoder.decode(34167) + mediaLoadData.a +
        StringDecoder.decode(34168) + mediaLoadData.b +
        StringDecoder.decode(34169) + mediaLoadData.c +
        StringDecoder.decode(34170) + mediaLoadData.d +
        StringDecoder.decode(34171) + mediaLoadData.e +
        StringDecoder.decode(34172) + mediaLoadData.f +
        StringDecoder.decode(34173) + mediaLoadData.g +
        StringDecoder.decode(34174) + loadEventInfo.e
    )
  }

  override fun K(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
    // Set on every call, whatever the track type.
    loadState = LoadState.Reading
  }

  override fun N(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId?,
    loadEventInfo: LoadEventInfo,
    mediaLoadData: MediaLoadData,
    error: IOException,
    wasCanceled: Boolean
  ) {
    // A failed load that was not canceled leaves the state unchanged, even for video.
    if (wasCanceled && mediaLoadData.b == C.TRACK_TYPE_VIDEO) {
      loadState = LoadState.Idle
    }
    Log.d(
      StringDecoder.decode(34191), StringDecoder.decode(34179) + loadEventInfo.b +
        StringDecoder.decode(34180) + mediaLoadData.a +
        StringDecoder.decode(34181) + mediaLoadData.b +
        StringDecoder.decode(34182) + mediaLoadData.c +
        StringDecoder.decode(34183) + mediaLoadData.d +
        StringDecoder.decode(34184) + mediaLoadData.e +
        StringDecoder.decode(34185) + mediaLoadData.f +
        StringDecoder.decode(34186) + mediaLoadData.g +
        StringDecoder.decode(34187) + loadEventInfo.e +
        StringDecoder.decode(34188) + loadEventInfo.f +
        StringDecoder.decode(34189) + loadEventInfo.g +
        StringDecoder.decode(34190) + wasCanceled,
      error
    )
  }

  override fun O(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId?,
    loadEventInfo: LoadEventInfo,
    mediaLoadData: MediaLoadData
  ) {
    // O and P both return a video load to Idle.
    if (mediaLoadData.b == C.TRACK_TYPE_VIDEO) {
      loadState = LoadState.Idle
    }
    Log.d(
      StringDecoder.decode(34205), StringDecoder.decode(34194) + loadEventInfo.b +
        StringDecoder.decode(34195) + mediaLoadData.a +
        StringDecoder.decode(34196) + mediaLoadData.b +
        StringDecoder.decode(34197) + mediaLoadData.c +
        StringDecoder.decode(34198) + mediaLoadData.d +
        StringDecoder.decode(34199) + mediaLoadData.e +
        StringDecoder.decode(34200) + mediaLoadData.f +
        StringDecoder.decode(34201) + mediaLoadData.g +
        StringDecoder.decode(34202) + loadEventInfo.e +
        StringDecoder.decode(34203) + loadEventInfo.f +
        StringDecoder.decode(34204) + loadEventInfo.g
    )
  }

  override fun P(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId?,
    loadEventInfo: LoadEventInfo,
    mediaLoadData: MediaLoadData
  ) {
    if (mediaLoadData.b == C.TRACK_TYPE_VIDEO) {
      loadState = LoadState.Idle
    }
    Log.d(
      StringDecoder.decode(34219), StringDecoder.decode(34208) + loadEventInfo.b +
        StringDecoder.decode(34209) + mediaLoadData.a +
        StringDecoder.decode(34210) + mediaLoadData.b +
        StringDecoder.decode(34211) + mediaLoadData.c +
        StringDecoder.decode(34212) + mediaLoadData.d +
        StringDecoder.decode(34213) + mediaLoadData.e +
        StringDecoder.decode(34214) + mediaLoadData.f +
        StringDecoder.decode(34215) + mediaLoadData.g +
        StringDecoder.decode(34216) + loadEventInfo.e +
        StringDecoder.decode(34217) + loadEventInfo.f +
        StringDecoder.decode(34218) + loadEventInfo.g
    )
  }

  /**
   * Logging only; this method and k never change the state.
   */
  override fun S(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId?,
    mediaLoadData: MediaLoadData
  ) {
    Log.d(
      StringDecoder.decode(34227), StringDecoder.decode(34221) + mediaLoadData.b +
        StringDecoder.decode(34222) + mediaLoadData.c +
        StringDecoder.decode(34223) + mediaLoadData.d +
        StringDecoder.decode(34224) + mediaLoadData.e +
        StringDecoder.decode(34225) + mediaLoadData.f +
        StringDecoder.decode(34226) + mediaLoadData.g
    )
  }

  override fun k(
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId,
    mediaLoadData: MediaLoadData
  ) {
    Log.d(
      StringDecoder.decode(34233), StringDecoder.decode(34230) + mediaLoadData.b +
        StringDecoder.decode(34231) + mediaLoadData.f +
        StringDecoder.decode(34232) + mediaLoadData.g
    )
  }

  /**
   * The companion's init runs during class initialization, before any instance decodes strings.
   */
  companion object {
    init {
      // Registers this class with the string decoder
      StringDecoder.register(LoadStateEventLogger::class.java, 819)
    }
  }
}
