/*
 * Keeps one quality cap per origin and reduces them to a single QualityCapConfiguration holding
 * the lowest bitrate cap and the lowest resolution cap, which it pushes to one
 * CapSelectorListener. Caps arrive through setVideoQualityCap, either from callers or from the
 * mobile-throttling logic that reacts to network type changes. Each call is forwarded to any
 * attached listener as onCapChanged, but onMaxQualityChanged fires only when the chosen minimums
 * change. addListener seeds the initial caps and attaches the listener; reset detaches it and
 * stops network updates.
 */
package com.sky.core.player.sdk.trackselection

import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.util.NetworkTypeProvider

/**
 * Default implementation of [TrackSelectionController].
 */
internal class VideoQualityCapSelectorImpl(
    private val sessionOptions: PlayerConfiguration,
    private val networkMonitor: NetworkTypeProvider,
) : TrackSelectionController, NetworkTypeProvider.Listener {
    /**
     * Holds at most one cap per origin; a null cap removes the origin's entry rather than being
     * stored.
     */
    private val capsByOrigin: MutableMap<InternalQualityCapType, QualityCap> = mutableMapOf()

    /**
     * Single listener; null means inactive, and while it is null cap changes are still stored but
     * nobody is told.
     */
    private var listener: CapSelectorListener? = null
    /**
     * Last published configuration; updateState compares new minimums against it to suppress
     * repeat notifications.
     */
    private var currentState: QualityCapConfiguration = EMPTY

    @Synchronized
    override fun addListener(listener: CapSelectorListener) {
        CvLogger.debug(TAG, message = { cl.i_2.a(37742) })
        // Seeding only happens for the first listener after construction or reset; later calls
        // just swap the listener and republish.
        if (this.listener == null) {
            // The configured cap is applied under the User origin unless a User cap is already
            // stored or it is UnlimitedCap.
            if (!capsByOrigin.contains(InternalQualityCapType.User) && sessionOptions.audioSelection !is VideoQualityCap.UnlimitedCap) {
                val cap = QualityCap.fromVideoQualityCap(sessionOptions.audioSelection)
                // this.listener is still null here, so setVideoQualityCap would not reach the new
                // listener; the cap change is sent to it directly first.
                dispatchCapChange(cap = cap, origin = InternalQualityCapType.User, listener = listener)
                setVideoQualityCap(cap, InternalQualityCapType.User)
            }
            // Mobile throttling and network monitoring are enabled only when a cache byte limit is
            // configured.
            if (sessionOptions.cacheBytesLimit != null) {
                applyMobileThrottlingCap()
                networkMonitor.addListener(this)
            }
        }
        this.listener = listener
        // Always publishes the current state with a null old state, so a new listener receives it
        // even when nothing changed.
        notifyStateChanged(oldMaxVideoQuality = null)
    }

    @Synchronized
    override fun setVideoQualityCap(cap: QualityCap?, origin: InternalQualityCapType) {
        // The listener hears about every call, including ones that leave the stored cap unchanged.
        dispatchCapChange(cap, origin, listener)
        // remove and put both return the previous value, so oldCap is what the origin held before
        // this call, or null.
        val oldCap = if (cap == null) {
            capsByOrigin.remove(origin)
        } else {
            capsByOrigin.put(origin, cap)
        }
        logCapChange(origin, cap, oldCap)
        // Clearing an origin that had no cap, or setting an equal cap again, skips recalculation.
        if (oldCap != cap) {
            // Only adding or replacing a cap from DrmSecurityLevel or ExternalDisplayDetection
            // asks for the buffer to be cleared; removals never do.
            updateState(clearBuffer = cap != null && shouldClearBuffer(origin))
        }
    }

    /**
     * Each network type change re-evaluates the throttling cap, adding or removing it.
     */
    override fun onTypeChanged(type: Int?) {
        applyMobileThrottlingCap()
    }

    /**
     * Stored caps and currentState are kept, but the next addListener seeds again because listener
     * is null.
     */
    override fun reset() {
        listener = null
        networkMonitor.removeListener(this)
    }

    override fun isActive(): Boolean = listener != null

    private fun shouldClearBuffer(origin: InternalQualityCapType): Boolean {
        return when (origin) {
            InternalQualityCapType.DrmSecurityLevel -> true
            InternalQualityCapType.ExternalDisplayDetection -> true
            else -> false
        }
    }

    private fun logCapChange(
        origin: InternalQualityCapType,
        newCap: QualityCap?,
        oldCap: QualityCap?
    ) {
        CvLogger.info(TAG) {
            when {
                newCap != null && oldCap != null && newCap != oldCap ->
                    "${cl.i_2.a(37757)}$origin${cl.i_2.a(37756)}$newCap${cl.i_2.a(37758)}$oldCap)"

                newCap != null && oldCap != null && newCap == oldCap ->
                    "${cl.i_2.a(37757)}$origin${cl.i_2.a(37756)}$newCap${cl.i_2.a(37759)}"

                newCap != null && oldCap == null ->
                    "${cl.i_2.a(37760)}$origin${cl.i_2.a(37761)}$newCap"

                newCap == null && oldCap != null ->
                    "${cl.i_2.a(37762)}$origin${cl.i_2.a(37763)}$oldCap"

                else ->
                    "${cl.i_2.a(37762)}$origin${cl.i_2.a(37764)}"
            }
        }
    }

    private fun updateState(clearBuffer: Boolean = false) {
        logCaps()
        // The lowest cap of each kind wins; with bitrate caps of 2000000 and 1500000 from two
        // origins, the 1500000 cap and its origin are chosen.
        val bitrateCap = getThrottlingCaps().minByOrNull { it.value.bitrate }
        val resolutionCap = getStateCaps().minByOrNull { it.value }

        // Only the bitrate value and the resolution cap are compared, so a change of origin alone
        // or of shouldClearBuffer does not notify.
        if (bitrateCap?.value?.bitrate == currentState.bitrateCap?.second?.bitrate &&
            resolutionCap?.value == currentState.resolutionCap?.second) {
            return// State has not changed.
        }
        val oldState = currentState
        currentState = QualityCapConfiguration(
            bitrateCap = bitrateCap?.run { key to value },
            resolutionCap = resolutionCap?.run { key to value },
            shouldClearBuffer = clearBuffer
        )
        notifyStateChanged(oldState)
    }

    private fun getThrottlingCaps(): Map<InternalQualityCapType, QualityCap.BitrateCap> {
        return capsByOrigin.asSequence().mapNotNull { (key, value) ->
            if (value is QualityCap.BitrateCap) key to value else null
        }.toMap()
    }

    private fun getStateCaps(): Map<InternalQualityCapType, QualityCap.ResolutionCap>  {
        return capsByOrigin.asSequence().mapNotNull { (key, value) ->
            if (value is QualityCap.ResolutionCap) key to value else null
        }.toMap()
    }

    private fun logCaps() {
        CvLogger.debug(TAG, message = {
            if (capsByOrigin.isEmpty()) {
                cl.i_2.a(37769)
            } else {
                capsByOrigin.entries.joinToString(prefix = cl.i_2.a(37770)) { (origin, cap) ->
                    "$origin=$cap"
                }
            }
        })
    }

    private fun applyMobileThrottlingCap() {
        // The configured limit becomes the cap only while the network type is 0; otherwise null
        // removes the MobileThrottling entry.
        val cacheBytesLimit = sessionOptions.cacheBytesLimit
            .takeIf { isNetworkDisconnected(networkMonitor) }
        val bitrateCap = cacheBytesLimit?.let { QualityCap.BitrateCap(it.toInt()) }
        setVideoQualityCap(bitrateCap, InternalQualityCapType.MobileThrottling)
    }

    private fun isNetworkDisconnected(networkMonitor: NetworkTypeProvider): Boolean {
        // A null type does not count as 0.
        return networkMonitor.type == 0
    }

    private fun notifyStateChanged(oldMaxVideoQuality: QualityCapConfiguration?) {
        // Nothing is logged or sent when no listener is attached.
        listener?.let {
            CvLogger.debug(TAG, message = { "${cl.i_2.a(37733)}$currentState" })
            it.onMaxQualityChanged(
                oldState = oldMaxVideoQuality,
                newState = currentState
            )
        }
    }

    private fun dispatchCapChange(
        cap: QualityCap?,
        origin: InternalQualityCapType,
        listener: CapSelectorListener?
    ) {
        listener?.let {
            CvLogger.debug(TAG, message = { "${cl.i_2.a(37793)}$cap${cl.i_2.a(37794)}$origin)" })
            it.onCapChanged(cap, origin)
        }
    }

    companion object {
        private val EMPTY = QualityCapConfiguration(null, null, false)
        private val TAG = TrackSelectionController::class.java.simpleName
    }
}
