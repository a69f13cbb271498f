@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.sessionController

import android.content.Context
import app.download.PlayoutResponse
import app.errors.AddonError
import app.errors.StatusException
import app.playback.PlaybackOptions
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.SessionConfig
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.prefetch.PrefetchStep
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.kodein.type.TypeReference
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.data.AsyncScopeHolder
import com.sky.core.player.sdk.data.PlaybackIdentity
import com.sky.core.player.sdk.data.SessionContext
import com.sky.core.player.sdk.prefetch.PrecursorAddonManagerDelegate
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.UrlUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import timing.TimeRange
import ads.tracking.InitialisationState
import com.sky.core.player.sdk.prefetch.PrefetchController
import com.sky.core.player.sdk.prefetch.PrefetchResult
import com.sky.core.player.sdk.prefetch.PrefetchingComponentArgs
import app.error.ServiceException
import strings.StringResolver

internal class SessionPrecursorImpl : SessionPrecursor {

    /**
     * Launches [block]. A cancellation is logged and rethrown; any other failure is ignored once the
     * precursor is closed, otherwise it is either handled directly or published as a failed prefetch state.
     */
    private fun launchIfNotClosed(tag: String, block: suspend () -> Unit) = scope.launch {
        // Any Throwable is caught, so a failure in block never escapes the launched coroutine
        // unhandled.
        try {
            block()
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine still ends as cancelled. Swallowing it
            // here would make a cancelled job look as if it had completed normally.
            if (e is CancellationException) {
                CvLogger.error(logTag, null, LaunchFailureDescriptionProvider(tag))
                throw e
            }
            // Once the precursor is closed, failures are dropped, so a late error never publishes
            // a failed state after shutdown.
            if (!isClosed) {
                // In debug mode the error goes to handleLaunchFailure. Otherwise it is published
                // as PrefetchStateFailed, carrying the original throwable.
                if (isDebugEnabled) {
                    handleLaunchFailure(e)
                } else {
                    prefetchStateHolder.setState(PrefetchState.PrefetchStateFailed(e))
                }
            }
        }
    }

    /**
     * The text is only built when the logger invokes this, so nothing is concatenated unless the
     * message is used.
     */
    private class LaunchFailureDescriptionProvider(private val tag: String) : () -> String {
        override fun invoke(): String = buildString { append(tag).append(cl.i_2.a(20859)) }
    }

    /**
     * Captures the arguments now and defers the call. It is inner so invoke reaches the enclosing
     * instance's handlePlayout.
     */
    private inner class DelegatingPlayoutAction(
        private val playout: Pair<PlayoutResponse, PlaybackOptions>,
        private val force: Boolean
    ) : () -> Unit {
        override fun invoke() = handlePlayout(playout, force)
    }

    private inner class DelegatingRetryAction(private val playout: PlayoutResponse, private val force: Boolean) : () -> Unit {
        override fun invoke() = retrySession(playout, force)
    }

    private inner class DelegatingPrefetchAction(private val playout: PrefetchState.PrefetchStatePlayout) : () -> Unit {
        override fun invoke() = startPrefetch(playout)
    }

    private inner class DelegatingCloseAction(private val playout: PlayoutResponse, private val force: Boolean) : () -> Unit {
        override fun invoke() = closeSession(playout, force)
    }

    private class PrefetchStartDescriptionProvider(private val step: PrefetchStep) : () -> String {
        override fun invoke() = cl.i_2.a(9050) + step + cl.i_2.a(9051)
    }

    private class PrefetchStepDescriptionProvider(private val step: PrefetchStep) : () -> String {
        override fun invoke() = cl.i_2.a(9055) + step + cl.i_2.a(9056)
    }

    private class PrefetchDescriptionProvider(private val step: PrefetchStep, private val precursor: SessionPrecursorImpl) : () -> String {
        /**
         * precursor.timestamp is read when the text is built, not when this provider is created.
         */
        override fun invoke(): String = buildString { append(cl.i_2.a(9016)).append(step).append(cl.i_2.a(9017)).append(precursor.timestamp).append(')') }
    }

    /**
     * tag() and invoke() read different string entries, so the two are not interchangeable.
     */
    private object StateTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(7023)

        override fun invoke(): String = cl.i_2.a(7024)
    }

    private object FailureTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(7011)

        override fun invoke(): String = cl.i_2.a(7012)
    }

    private object ErrorTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8345)

        override fun invoke(): String = cl.i_2.a(8346)
    }

    private object TimeoutTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8262)

        override fun invoke(): String = cl.i_2.a(8263)
    }

    private class SessionDescriptionProvider(private val addonError: AddonError) : () -> String {
        override fun invoke(): String = addonError.addonName + cl.i_2.a(8285) + addonError.message
    }

    private class SourceDescriptionProvider(private val statusException: StatusException) : () -> String {
        override fun invoke(): String = cl.i_2.a(8267) + statusException.statusCode
    }

    private class AdDescriptionProvider(private val sessionResult: SessionResult) : () -> String {
        /**
         * The cast throws ClassCastException unless sessionResult is a SessionResult.Error.
         * Construct this only with an Error result.
         */
        override fun invoke(): String = cl.i_2.a(26170) + (sessionResult as SessionResult.Error).error
    }

    private object CloseTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8229)

        override fun invoke(): String = cl.i_2.a(8230)
    }

    private object PauseTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8397)

        override fun invoke(): String = cl.i_2.a(8398)
    }

    private object ReleaseTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8395)

        override fun invoke(): String = cl.i_2.a(8396)
    }

    private object BufferTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(26097)

        override fun invoke(): String = cl.i_2.a(26098)
    }

    private object SeekTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8385)

        override fun invoke(): String = cl.i_2.a(8386)
    }

    private object ResumeTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8369)

        override fun invoke(): String = cl.i_2.a(8370)
    }

    private object RetryTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(38572)

        override fun invoke(): String = cl.i_2.a(38573)
    }

    private object AdTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(38618)

        override fun invoke(): String = cl.i_2.a(38619)
    }

    private object SessionTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8495)

        override fun invoke(): String = cl.i_2.a(8496)
    }

    private object ListenerTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8486)

        override fun invoke(): String = cl.i_2.a(8487)
    }

    private object ConfigTagProviderC : () -> String {
        fun tag(): String = cl.i_2.a(7037)

        override fun invoke(): String = cl.i_2.a(7038)
    }

    private object ConfigTagProviderB : () -> String {
        fun tag(): String = cl.i_2.a(25748)

        override fun invoke(): String = cl.i_2.a(25749)
    }

    /**
     * The subclass keeps the full generic type at runtime for Kodein type lookups. Its type
     * argument must match the bound type exactly.
     */
    private class AdvertisingType : TypeReference<AdvertisingConfiguration>()

    private class PrefetchType : TypeReference<AdBreakSource>()

    private class DataHolderType : TypeReference<PlayerConfiguration2>()

    private class SessionDataType : TypeReference<SessionConfig>()

    private class ContextType : TypeReference<Context>()

    private class SessionDependencyType : TypeReference<SessionDependency>()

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

    // Generic type tokens used for dependency lookups
    internal class PrefetchQueueItemTypeToken : TypeReference<PrefetchingComponentArgs>()

    internal class PrefetchTaskTypeToken : TypeReference<PrefetchController>()

    /**
     * Adapts handleServiceError into a function value so it can be passed wherever a
     * (ServiceException) -> Unit callback is expected.
     */
    private class SessionItemHandler(
        val session: SessionPrecursorImpl,
    ) : (ServiceException) -> Unit {
        override fun invoke(error: ServiceException) {
            this.session.handleServiceError(error)
        }
    }

    private class TimestampMessageProvider(
        private val timestamp: Long?,
    ) : () -> String {
        /**
         * A null timestamp is appended as the text "null".
         */
        override fun invoke(): String = StringResolver.decode(8000) + this.timestamp
    }

    private class ResultHandler(
        val prefetchOnly: Boolean,
        val session: SessionPrecursorImpl,
        val onResult: (PlayoutResponse) -> Unit,
    ) : (Message) -> Unit {
        /**
         * Messages other than these three result types are ignored without logging.
         */
        override fun invoke(message: Message) {
            if (message is Message.ItemResult) {
                // In prefetch-only mode the session is marked loaded before the response is handed
                // on, so onResult already sees it loaded.
                if (this.prefetchOnly) {
                    this.session.markSessionLoaded()
                }
                this.onResult(message.playoutResponse())
            } else if (message is Message.RequestResult) {
                CvLogger.debug(this.session.logTag()) { StringResolver.decode(28336) + message.error() }
                // With tunnel mode on, a PIN request is reported as a service error instead of
                // moving the prefetch state to PIN-required.
                if (this.session.isTunnelModeEnabled()) {
                    this.session.reportError(
                        ServiceException(
                            message.error().code().name,
                            StringResolver.decode(11657) + message.error().name,
                        ),
                    )
                } else {
                    this.session.sessionController().setPrefetchState(
                        PrefetchState.PrefetchStatePinRequired(
                            message.error(),
                            message.pinAttempts(),
                        ),
                    )
                }
            } else if (message is Message.FailureResult) {
                CvLogger.error(this.session.logTag(), message.error(), EventLabelProvider)
                // Same split as above: tunnel mode reports the failure, otherwise the prefetch
                // state becomes failed.
                if (this.session.isTunnelModeEnabled()) {
                    this.session.reportError(message.error())
                } else {
                    this.session.sessionController().setPrefetchState(
                        PrefetchState.PrefetchStateFailed(message.error()),
                    )
                }
            }
        }

        private object EventLabelProvider : () -> String {
            override fun invoke(): String = StringResolver.decode(28334)
        }
    }

    private object DefaultLabelProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(7843)
    }

    private object DefaultNameProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(13800)
    }

    private object DefaultTagProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(13885)
    }

    private object DefaultTitleProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(12625)
    }

    private class PrefetchFailureMessageProvider(
        private val result: PrefetchResult,
    ) : () -> String {
        /**
         * Casts on each call, so invoking it with a result that is not Loaded throws
         * ClassCastException.
         */
        override fun invoke(): String = StringResolver.decode(12482) + (this.result as PrefetchResult.Loaded).description()
    }

    private object NoDetailLabelProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(12527)
    }

    private class PrefetchSuccessMessageProvider(
        private val result: PrefetchResult,
    ) : () -> String {
        /**
         * Casts on each call, so only a Success result can be formatted here.
         */
        override fun invoke(): String = StringResolver.decode(12460) + (this.result as PrefetchResult.Success).description()
    }

    private object NoMessageLabelProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(12478)
    }
}
