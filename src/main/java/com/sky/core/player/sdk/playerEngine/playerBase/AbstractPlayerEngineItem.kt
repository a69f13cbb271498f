package com.sky.core.player.sdk.playerEngine.playerBase

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.sessionController.StateHistory
import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import fullscreen.FullScreenHandler
import fullscreen.FullScreenHandlerArgs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Base class for specific player engine implementations. It includes basic plumbing and implements most common
 * [PlayerEngineItem] behaviours. It is intended to be inherited from in order to implement specific player engines but
 * these can always override inherited behaviour if required.
 */
internal abstract class AbstractPlayerEngineItem(
    kodein: DI
) : PlayerEngineItem {

    var items: List<PlayerEventListener> = ArrayList()

    val scope: CoroutineScope by kodein.instance(tag = cl.i_2.a(3563))
    val dispatchScope: CoroutineScope by kodein.instance(tag = cl.i_2.a(3564))
    val triggerBus: PlayheadTriggerController<PlayheadTrigger> by kodein.instance()

    // Built on first use; reports full screen changes back to the listeners.
    private val fullScreenHandler: FullScreenHandler by lazy {
        kodein.direct.instance<FullScreenHandlerArgs, FullScreenHandler>(
            arg = FullScreenHandlerArgs(videoView, kodein.direct.instance<Activity>(), ::onFullScreenChanged)
        )
    }

    val mutex: Mutex = Mutex()

    var fullScreen: Boolean? = null

    fun enterFullScreen() {
        fullScreenHandler.enter()
    }

    fun exitFullScreen() {
        fullScreenHandler.exit()
    }

    private fun onFullScreenChanged(isFullScreen: Boolean) {
        forEachItem { it.onFullScreenChanged(isFullScreen) }
    }

    override val videoView: View?
        get() = null
    /**
     * Final, so subclasses cannot change isPaused or isReady.
     */
    final override val isPaused: Boolean
        get() = false
    override fun play() {}
    final override val isReady: Boolean
        get() = true
    override val duration: Long
        get() = 0L

    abstract var startPosition: Long?

    override suspend fun getThumbnail(time: Long): Bitmap? = null

    /**
     * Iterates the list held when the call starts; reassigning items from inside a listener takes
     * effect only on the next call.
     */
    fun forEachItem(action: (PlayerEventListener) -> Unit) {
        items.forEach(action)
    }

    val playerStateHolder: StateHistory = StateHistory()

    /**
     * Reads the newest entry in playerStateHolder. Each assignment adds to the history rather than
     * replacing a value.
     */
    var playerState: PlaybackState?
        get() = playerStateHolder.lastOrNull()
        set(playerState) {
            playerStateHolder.add(playerState)
        }

    /**
     * Final, so subclasses change seeking only through seekToMainContent.
     */
    final override fun seekTo(position: Long, accurate: Boolean) {
        seekToMainContent(position, accurate)
    }
}
