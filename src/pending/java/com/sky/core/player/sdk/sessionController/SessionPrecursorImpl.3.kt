@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.prefetch.PrefetchController
import com.sky.core.player.sdk.prefetch.PrefetchResult
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.prefetch.PrefetchingComponentArgs
import app.download.PlayoutResponse
import app.error.ServiceException
import org.kodein.type.TypeReference
import strings.StringResolver

internal class SessionPrecursorImpl {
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
