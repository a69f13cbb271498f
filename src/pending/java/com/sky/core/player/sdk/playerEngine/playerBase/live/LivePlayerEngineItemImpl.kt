package com.sky.core.player.sdk.playerEngine.playerBase.live

import ads3.AdBreakData
import ads3.AdData
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.playerEngine.playerBase.AbstractPlayerEngineItem
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.AdPlacement
import dash.patch.ManifestUriSettings
import org.kodein.type.TypeReference
import player.scte.ScteSignalManager
import strings.StringDecoder
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class LivePlayerEngineItemImpl(
  boundaryInfo: BoundaryInfo,
  seekInfo: SeekInfo,
  debugInfo: DebugInfo,
  bufferInfo: BufferInfo,
  systemProperties: SystemProperties,
  errorInfo: ErrorInfo,
  playbackState: PlaybackStateHolder,
  abrInfo: AbrInfo,
  launchInfo: LaunchInfo,
  sleepTimeoutRunner: Provider<SleepTimeoutHandler>,
  helioExceptionBuilder: HelioExceptionBuilder,
  playbackInfo: PlaybackInfo,
  playerEventListener: PlayerEventListener,
  analyticsEventReceiver: AnalyticsEventReceiver,
  manifestLoaderEvents: ManifestLoaderEvents,
  wifiDropManager: WifiDropManager
) : AbstractPlayerEngineItem(
  boundaryInfo,
  seekInfo,
  debugInfo,
  bufferInfo,
  systemProperties,
  errorInfo,
  playbackState,
  abrInfo,
  launchInfo,
  sleepTimeoutRunner,
  helioExceptionBuilder,
  playbackInfo,
  playerEventListener,
  analyticsEventReceiver,
  manifestLoaderEvents,
  wifiDropManager
) {

  /**
   * Assigning this property triggers the observer after the value is stored.
   */
  private var currentPlayheadPosition: Long? by LongPropertyObserver(this, null)

  private var currentPlayheadPosition2: Long? by DebugViewPositionObserver(this, null)

  private var liveAdBreakProgressTracker: Long? by AdBreakProgressObserver(this, null)
    private set

  /**
   * Forwards ad break errors to this item so it can be passed where a two-argument function is
   * expected.
   */
  class ErrorHandlerReference(private val receiver: LivePlayerEngineItemImpl) : Function2<AdBreakData, Exception, Unit> {
    override fun invoke(data: AdBreakData, ex: Exception) {
      receiver.onAdBreakError(data, ex)
    }
  }

  /**
   * Forwards per-ad errors to this item with the ad break, the ad and the exception.
   */
  class ErrorEventHandlerReference(private val receiver: LivePlayerEngineItemImpl) : Function3<AdBreakData, AdData, Exception, Unit> {
    override fun invoke(data: AdBreakData, ad: AdData, ex: Exception) {
      receiver.onAdError(data, ad, ex)
    }
  }

  /**
   * The timeline is read when the action runs, not when it is created, so each listener gets the
   * current one.
   */
  class SessionStateAction(private val item: LivePlayerEngineItemImpl) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onTimelineChanged(item.timeline)
    }
  }

  /**
   * The ad and ad break are captured at construction and passed unchanged to every listener.
   */
  class ResumeSessionAction(private val adData: AdData, private val adBreakData: AdBreakData) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onAdStarted2(adData, adBreakData)
    }
  }

  object StopPlayerAction : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onPlaybackReset()
    }
  }

  class ExceptionMessageSupplier(private val exception: Exception) : Function0<String> {
    override fun invoke(): String {
      // The message is the decoded prefix followed by the exception's string form.
      return StringDecoder.decode(20854) + exception
    }
  }

  class ListMessageSupplier(private val list: List<Pair<Long, String>>) : Function0<String> {
    override fun invoke(): String {
      return StringDecoder.decode(20856) + list
    }
  }

  /**
   * Subclassing TypeReference keeps the full generic type at runtime for Kodein lookups.
   */
  private class LiveEngineTypeToken : TypeReference<ScteSignalManager>()

  private class LongPropertyObserver(
    private val item: LivePlayerEngineItemImpl,
    initialValue: Long?
  ) : ObservableProperty<Long?>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Long?, newValue: Long?) {
      var value: Long? = null
      val oldVal = oldValue

      var changedVal = newValue

      // Notifies only for a non-null value that differs from the old one, so setting null or
      // repeating the same position never calls onPlayheadPositionChanged.
      if (changedVal != null && oldVal != changedVal) {
        value = changedVal
      }

      if (value != null) {
        item.onPlayheadPositionChanged(value)
      }
    }
  }

  private class DebugViewPositionObserver(
    private val item: LivePlayerEngineItemImpl,
    initialValue: Long?
  ) : ObservableProperty<Long?>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Long?, newValue: Long?) {
      val latestProgramPos = newValue
      val oldVal = oldValue

      // A null debugView skips the latency report without error; repeated or null values are not
      // reported.
      if (latestProgramPos != null && (oldVal == null || latestProgramPos != oldVal)) {
        item.debugView?.onLatency(latestProgramPos)
      }
    }
  }

  private class AdBreakProgressObserver(
    private val item: LivePlayerEngineItemImpl,
    initialValue: Long?
  ) : ObservableProperty<Long?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Long?, newValue: Long?) {
      val currentTime = newValue
      val previousTime = oldValue

      // Only reports once both values are known and playback is not rebuffering
      if (!item.isRebuffering && previousTime != null && currentTime != null) {
        // True only with no active ad break, strictly increasing time and PLAYING state; for
        // example 1000 then 1040 while playing gives true, 1000 then 1000 gives false.
        val shouldActivate = item.adBreakManager?.isActive() != true && currentTime > previousTime && item.getPlayerState() == PlaybackState.PLAYING

        // This runs only on the non-rebuffering path with both values set, so otherwise the last
        // content-progressing flag is left unchanged.
        item.setContentProgressing(shouldActivate)
      }
    }
  }

  private object NestedStringSupplier : Function0<String> {
    override fun invoke(): String {
      return StringDecoder.decode(19310)
    }
  }

  private object NameSupplier : Function0<String> {
    override fun invoke(): String {
      return StringDecoder.decode(20580)
    }
  }

  private object ConstantLabelSupplier : Function0<String> {
    override fun invoke(): String {
      return StringDecoder.decode(20392)
    }
  }


    internal class ConfigureAction(private val placement: AdPlacement) :
    Function1<PlayerEventListener, kotlin.Unit> {
    override fun invoke(p1: PlayerEventListener) {
      p1.onAdProgress(placement.adId, placement.adStartPosition, placement.position, placement.duration)
    }
  }

  private class SeekToPositionAction(private val position: Long) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onPlaybackProgress(position)
    }
  }

  private class SeekTimeAction(private val position: Long) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onPlaybackProgress(position)
    }
  }

  private class SeekOffsetAction(private val position: Long) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onPlaybackProgress(position)
    }
  }

  class ActionWrapper(private val action: (PlayerEventListener) -> Unit) :
    (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
      action.invoke(listener)
    }
  }

  private class DashPatchTypeToken : TypeReference<com.comcast.helio.source.dash.patch.a_2>()

  // Dispatches each preroll action to the listeners.
  private fun runPrerollActions(actions: List<(PlayerEventListener) -> Unit>) {
    /**
     * Actions run in list order, each dispatched once through forEachItem; an empty list
     * dispatches nothing.
     */
    actions.forEach {
      forEachItem(ActionWrapper(it))
    }
  }

  private class TypeTokenB : TypeReference<ManifestUriSettings>()

}
