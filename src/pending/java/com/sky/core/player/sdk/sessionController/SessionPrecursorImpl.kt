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
}
