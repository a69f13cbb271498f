/*
 * Runs a prefetch playback session on a wrapped session controller and reports its lifecycle to a
 * listener. On construction it registers itself as the controller's prefetch event listener.
 * start() loads a session flagged as prefetch, and prepare() and resume() forward to the
 * controller. State changes arrive through onStateChanged: Idle reports the prefetch as added,
 * while Loading, Started or Error report it as removed and detach both the listener and the
 * controller.
 */
package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.sessionController.CdnPenaltyState
import com.sky.core.player.sdk.sessionController.SessionController3
import com.sky.core.player.sdk.sessionController.SessionPrecursorImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PrefetchingControllerImpl(
    sessionPrecursor: SessionController3,
    private val asyncCoroutineScope: CoroutineScope,
    lifecycleObserver: PrefetchListener
) : PrefetchingController, PrefetchEventListener {

    interface PrefetchListener {
        fun onPrefetchAdded(sessionItem: SessionItem, prefetchingController: PrefetchingController)
        fun onPrefetchRemoved(sessionItem: SessionItem, prefetchingController: PrefetchingController)
    }

    /**
     * Becomes null once the prefetch leaves Idle for Loading, Started or Error. After that,
     * forwarding calls do nothing except log an error.
     */
    private var sessionController: SessionController3? = sessionPrecursor
    private var prefetchState: PrefetchState2? = null
    private var listener: PrefetchListener? = lifecycleObserver

    init {
        CvLogger.debug(cl.i_2.a(5466)) { cl.i_2.a(12621) }
        sessionPrecursor.setPrefetchEventListener(this)
    }

    // Logs an error describing the state in which the session controller was already released.
    private fun reportInvalidState() {
        val stateString = when (val state = prefetchState) {
            PrefetchState2.Loading -> cl.i_2.a(5467)
            PrefetchState2.Started -> cl.i_2.a(5468)
            is PrefetchState2.Error -> cl.i_2.a(5469)
            else -> cl.i_2.a(5470)
        }
        val e = IllegalStateException(cl.i_2.a(5471) + stateString)
        CvLogger.error(cl.i_2.a(5472), e)
    }

    /**
     * Falls back to Idle until the controller reports its first state.
     */
    override val item: PrefetchState2
        get() = prefetchState ?: PrefetchState2.Idle

    override fun prepare() {
        CvLogger.debug(cl.i_2.a(5473)) { cl.i_2.a(12658) }
        ensureSessionController()?.startPrefetch()
    }

    override fun getSessionController(): SessionController3? = sessionController

    /**
     * Progress updates are ignored.
     */
    override fun onProgress(item: String?, progress: Int) {
    }

    override fun onStateChanged(prefetchState: PrefetchState2) {
        CvLogger.debug(cl.i_2.a(5475)) { cl.i_2.a(12652) + prefetchState }

        this.prefetchState = prefetchState

        when (prefetchState) {
            PrefetchState2.Idle -> {
                listener?.onPrefetchAdded((sessionController as SessionPrecursorImpl).toSessionItem(), this)
            }

            PrefetchState2.Loading,
            PrefetchState2.Started,
            is PrefetchState2.Error -> {
                // The listener must be told before the controller is cleared, because the removed
                // item is built from that controller. Unregistering afterwards stops any further
                // callbacks into this instance.
                listener?.onPrefetchRemoved((sessionController as SessionPrecursorImpl).toSessionItem(), this)
                listener = null
                sessionController?.setPrefetchEventListener(null)
                sessionController = null
            }

            else -> Unit
        }
    }

    /**
     * Returns null when the controller has already been detached, after logging the last known
     * state through reportInvalidState.
     */
    fun ensureSessionController(): SessionController3? =
        sessionController ?: run {
            reportInvalidState()
            null
        }

    /**
     * Swaps the controller without registering this instance as the new controller's event
     * listener.
     */
    fun setSessionController(sessionController: SessionController3?) {
        this.sessionController = sessionController
    }

    override fun release() {
        CvLogger.debug(cl.i_2.a(5477)) { cl.i_2.a(12687) }
        // Does nothing if the controller was already detached by a state change.
        sessionController?.apply {
            setPrefetchState(PrefetchState2.Loading)
            close()
        }
    }

    override fun resume() {
        CvLogger.debug(cl.i_2.a(5478)) { cl.i_2.a(12750) }
        ensureSessionController()?.resume()
    }

    override fun start() {
        CvLogger.debug(cl.i_2.a(5479)) { cl.i_2.a(12795) }
        // The load runs asynchronously, so start() returns at once. The controller is looked up
        // only when the coroutine runs, so a detach before then leads to the logged-error path
        // instead of a load.
        asyncCoroutineScope.launch {
            ensureSessionController()?.loadSovPlaybackSession(
                ovpRequestParams = CdnPenaltyState(
                    journeyContext = PlaybackTrigger.PRE_FETCH
                ),
                isPrefetchSession = true,
            )
        }
    }

    override fun toString(): String {
        // The text includes the current state, which is Idle if no state has been reported.
        return cl.i_2.a(5480) + item + ")"
    }
}
