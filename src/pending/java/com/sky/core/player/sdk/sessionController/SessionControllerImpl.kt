@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.sessionController

import android.app.Activity
import android.graphics.Bitmap
import ads3.AdBreakData
import ads3.AdBreaks
import ads3.AdData
import ads3.AdWatchState
import ads3.ManifestSource
import app.error.ServiceException
import app.errors.StatusException
import app.errors.PlayerError
import injection.SessionDependency
import listeners.AdEventListener
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerContext
import com.sky.core.player.sdk.playerEngine.playerBase.AdPlaybackListener
import com.sky.core.player.sdk.ui.PlayerWindowMode
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference

/**
 * invoke and getTag read different entries, so the function form and getTag are not
 * interchangeable.
 */
internal object SessionTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(554)

    override fun invoke(): Any = cl.i_2.a(555)
}

internal object StateTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(577)

    override fun invoke(): Any = cl.i_2.a(578)
}

internal object ErrorTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(6059)

    override fun invoke(): Any = cl.i_2.a(6060)
}

internal object DefaultTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(7398)

    override fun invoke(): Any = cl.i_2.a(7399)
}

internal object FallbackTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(38015)

    override fun invoke(): Any = cl.i_2.a(38016)
}

internal object PositionTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(3540)

    override fun invoke(): Any = cl.i_2.a(3541)
}

internal object NoOpConsumer : (Unit) -> Unit {
    override fun invoke(value: Unit) {}
}

internal object MarkWatchedAction : (AdData) -> Unit {
    override fun invoke(ad: AdData) {
        // Changes the ad in place; every holder of this AdData sees the new state.
        ad.watchState = AdWatchState.Watched
    }
}

internal class SameIdPredicate(private val adData: AdData) : (AdData) -> Boolean {
    /**
     * Matches on identifier alone, so two distinct AdData objects with the same identifier count
     * as the same ad.
     */
    override fun invoke(ad: AdData): Boolean = ad.identifier == adData.identifier
}

internal class AdStartedNotifier(
    private val ad: AdData,
    private val adBreak: AdBreakData
) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        listener.onAdStarted(ad, adBreak)
    }
}

internal class AdBreakEndNotifier(private val adBreak: AdBreakData) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        listener.onAdBreakEnded(adBreak)
    }
}

internal class AdPositionNotifier(
    private val adPosition: Long,
    private val adBreakPosition: Long,
    private val ad: AdData,
    private val adBreak: AdBreakData
) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        listener.onAdPositionUpdate(adPosition, adBreakPosition, ad, adBreak)
    }
}

internal class AdBreakDataNotifier(private val adBreaks: List<AdBreakData>) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        // Every listener gets both calls, received before updated, with the same list.
        listener.onAdBreakDataReceived(adBreaks)
        listener.onAdBreakDataUpdated(adBreaks)
    }
}

internal class AdBreakDataDispatcher(
    private val controller: SessionControllerImpl,
    private val adBreaks: List<AdBreakData>
) : () -> Unit {
    override fun invoke() {
        controller.forEachAddon(AdBreakDataNotifier(adBreaks))
    }
}

internal class AdErrorNotifier(
    private val error: ServiceException,
    private val ad: AdData,
    private val controller: SessionControllerImpl,
    private val adBreak: AdBreakData
) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        // Each listener gets a copy with isFatal forced to false, whatever the incoming flag, and
        // the break is passed through mapAdBreak first.
        listener.onAdError(error.copy(isFatal = false), ad, controller.mapAdBreak(adBreak))
    }
}

internal class PlayerErrorReporter(
    private val error: PlayerError,
    private val controller: SessionControllerImpl
) : () -> Unit {
    override fun invoke() {
        // The error code goes through resolveErrorCode before the state machine's player sees it;
        // the other fields are kept.
        val mappedError = error.copy(controller.resolveErrorCode(error.errorCode))
        controller.getFsm().player.onError(mappedError)
    }
}

internal class ConfigurationDispatcher(
    private val listener: AdPlaybackListener,
    private val configuration: PlayerConfiguration
) : () -> Unit {
    override fun invoke() {
        listener.onPlayerConfiguration(configuration)
    }
}

// Live playback types have no position to bookmark.
internal class UpdateDurationForPlaybackType(
    private val playbackType: PlaybackType,
    private val controller: SessionControllerImpl
) : () -> Int? {
    /**
     * The when covers every PlaybackType, so adding a type fails to compile until it is placed in
     * a branch.
     */
    override fun invoke(): Int? {
        return when (playbackType) {
            // Returns null without touching the bookmark.
            PlaybackType.Linear, PlaybackType.SingleLiveEvent -> null
            PlaybackType.Download,
            PlaybackType.Clip,
            PlaybackType.Preview,
            PlaybackType.VOD,
            PlaybackType.FullEventReplay -> {
                // A null position is passed on as a null bookmark and returned as null.
                val position = controller.getFsm().player.currentPosition
                controller.updateBookmark(position?.toLong())
                position
            }
        }
    }
}

internal class ThumbnailFetchCoroutine(
    private val callback: (Bitmap) -> Unit,
    private val controller: SessionControllerImpl,
    private val time: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The callback runs only when a bitmap arrives; failures in the fetch or in the callback
        // itself are logged, not rethrown.
        try {
            val bitmap = controller.getPlayerEngine().getThumbnail(time)
            callback(bitmap)
        } catch (e: Exception) {
            // Falls back to the exception's own text when its message is null.
            CvLogger.error(controller.getLogTag()) { e.message ?: (cl.i_2.a(20996) + e) }
        }
    }
}

internal class PlayerUiDescription(private val windowMode: PlayerWindowMode) : () -> String {
    override fun invoke(): String = cl.i_2.a(6886) + windowMode
}

internal class ErrorDescription(private val error: StatusException) : () -> String {
    override fun invoke(): String = cl.i_2.a(6058) + error
}

internal class SessionStateDescription(private val state: SessionControllerState) : () -> String {
    override fun invoke(): String = cl.i_2.a(7527) + state
}

internal class AdDescription(private val ad: AdData) : () -> String {
    override fun invoke(): String = cl.i_2.a(1653) + ad
}

internal class PairDescription(private val first: String, private val second: String) : () -> String {
    override fun invoke(): String = first + cl.i_2.a(29261) + second
}

internal class BreakSizeDescription(
    private val adBreaks: AdBreaks,
    private val manifestSource: ManifestSource
) : () -> String {
    override fun invoke(): String =
        cl.i_2.a(4062) + adBreaks.breaks.size + cl.i_2.a(4063) + manifestSource
}

internal class DateDescription(
    private val date: Date,
    private val controller: SessionControllerImpl
) : () -> String {
    /**
     * The clock is read when the text is built, not when this object is created.
     */
    override fun invoke(): String =
        cl.i_2.a(37994) + date + cl.i_2.a(37995) + controller.getClock().currentDate() + cl.i_2.a(37996)
}

internal class AdBreakListDescription(
    private val controller: SessionControllerImpl,
    private val referenceTimeMs: Long,
    private val adBreaks: List<AdBreakData>
) : () -> String {
    override fun invoke(): String {
        // The state is read when the text is built, so it may differ from the state at
        // construction.
        return cl.i_2.a(11221) + controller.getCurrentState() +
            cl.i_2.a(11222) + referenceTimeMs +
            cl.i_2.a(11223) + adBreaks.size +
            cl.i_2.a(11224) + adBreaks
    }
}

/**
 * A subclass keeps the generic argument at runtime, so Kodein can look up the binding by its full
 * type.
 */
class SessionDependencyTypeToken : TypeReference<SessionDependency>()

class ActivityTypeToken : TypeReference<Activity>()

class ContentItemTypeToken : TypeReference<PlayerContext>()

class PlayerConfigTypeToken : TypeReference<AddonConfig>()
