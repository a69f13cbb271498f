@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.AsyncScopeHolder
import com.sky.core.player.sdk.data.PlaybackIdentity
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.SessionContext
import com.sky.core.player.sdk.prefetch.PrecursorAddonManagerDelegate
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.prefetch.PrefetchStep
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.UrlUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference
import timing.TimeRange
import ads.tracking.InitialisationState

internal class SessionPrecursorImpl {

    /**
     * Reports session stages to prefetchController and then hands back cached data for the Init
     * step.
     */
    suspend fun requestWithoutCache(initAddons: Boolean, waitForPlayoutResponse: Boolean) {
        if (initAddons) {
            CvLogger.debug(logTag) { cl.i_2.a(5941) }

            // AddonManagerInitStart is reported before the Initialised stage is queued and before
            // addon init starts, so listeners see the start first.
            prefetchController.onPrecursorResponse(
                PrefetchState.PrefetchStateSession(SessionStage.AddonManagerInitStart)
            )
            prefetchController.enqueueStage(InitialisationState.Initialised)

            // Read before initAddonManager runs, so all addons are loaded only when the addon
            // manager has not been initialised yet.
            val loadAllAddons = !addonManagerInitialized

            initAddonManager(loadAllAddons)
            // MakingPlayoutRequest is reported only after initAddonManager returns.
            prefetchController.onPrecursorResponse(
                PrefetchState.PrefetchStateSession(SessionStage.MakingPlayoutRequest)

            )
        } else {
            // Without addon init, MakingPlayoutRequest is reported only when the caller waits for
            // the playout response.
            if (waitForPlayoutResponse)
                prefetchController.onPrecursorResponse(
                    PrefetchState.PrefetchStateSession(SessionStage.MakingPlayoutRequest)
                )
        }

        // Runs on both branches, so the playout flag is always applied with the caller's
        // waitForPlayoutResponse value.
        delegateCachedDataReturn(PrefetchStep.Init, ApplyFlagInitAction(this, waitForPlayoutResponse))
    }

    // Wraps a paused code block so it can be resumed inside a coroutine.
    private fun runPausedBlock(block: () -> Unit): suspend CoroutineScope.() -> Unit = {
        block()
    }

    object TitleLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(8475)
    }
    object DefaultLabelSupplier : () -> String {
        override fun invoke() = cl.i_2.a(7814)
    }
    /**
     * Returns the same value instance on every call.
     */
    class ConstantProvider(private val value: Any) : () -> Any {
        override fun invoke(): Any = value
    }
    class ConstantObjectSupplier(private val value: Any) : () -> Any {
        override fun invoke(): Any = value
    }
    class ConstantValueSupplier(private val value: Any) : () -> Any {
        override fun invoke(): Any = value
    }
    /**
     * Appends the flag as "true" or "false" to the label.
     */
    class BooleanDescriptionSupplier(private val enabled: Boolean) : () -> String? {
        override fun invoke(): String? = "${cl.i_2.a(7830)}$enabled"
    }
    /**
     * Appends the job's toString() to the label.
     */
    class JobDescriptionSupplier(private val job: Job) : () -> String? {
        override fun invoke(): String? = "${cl.i_2.a(8473)}$job"
    }
    object RequestLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7807)
    }
    object ErrorLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(20938)
    }
    object ConfigLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7794)
    }
    object AddonLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7784)
    }
    object CacheLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7773)
    }
    object PlaybackLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7938)
    }
    object AddonInitLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7902)
    }
    class ApplyFlagAction(
        private val owner: SessionPrecursorImpl,
        private val flag: Boolean
    ) : () -> Unit {
        override fun invoke() {
            owner.updatePlayoutFlag(owner.controller, flag)
        }
    }

    /**
     * Applies the flag to owner.controller when invoked. It does the same as ApplyFlagAction but
     * is a separate class for the Init step.
     */
    class ApplyFlagInitAction(
        private val owner: SessionPrecursorImpl,
        private val flag: Boolean
    ) : () -> Unit {
        override fun invoke() {
            owner.updatePlayoutFlag(owner.controller, flag)
        }
    }

    /**
     * Reports the FetchingAds stage each time it is invoked.
     */
    class FetchingAdsStateAction(private val owner: SessionPrecursorImpl) : () -> Unit {
        override fun invoke() {
            owner.prefetchController.onPrecursorResponse(
                PrefetchState.PrefetchStateSession(SessionStage.FetchingAds)
            )
        }
    }

    // Kodein type tokens for the injected dependencies.
    private class PrefetchTypeToken : TypeReference<AdsRepository>()
    private class SessionStateTypeToken : TypeReference<AsyncScopeHolder>()
    private class SessionConfigTypeToken : TypeReference<PlayerConfiguration2>()
    private class SessionHandleTypeToken : TypeReference<SessionContext>()
    private class SessionDataTypeToken : TypeReference<PrefetchController>()
    private class SessionTokenTypeToken : TypeReference<PrecursorAddonManagerDelegate>()
    private class SessionTypeToken2 : TypeReference<SessionState2>()
    private class SessionTypeToken3 : TypeReference<PrecursorAddonManagerDelegate.PrecursorListener>()
    private class SessionTypeToken4 : TypeReference<AddonManager>()
    private class DataSourceTypeToken : TypeReference<UrlUtil>()
    private class RemoteConfigTypeToken : TypeReference<ConfigurationCache>()
    private class AdPlaybackTypeToken : TypeReference<TimeRange>()
    private class UtilTypeToken : TypeReference<HardwareCapabilities>()
    private class ContentTypeToken : TypeReference<PlaybackIdentity>()

}
