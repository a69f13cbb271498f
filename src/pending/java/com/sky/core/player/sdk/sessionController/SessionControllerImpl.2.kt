package com.sky.core.player.sdk.sessionController

import ads3.AdBreakData
import ads3.AdWatchState
import ads3.CreativeGroup
import com.sky.core.player.sdk.data.CdnCapInstructionsData
import com.sky.core.player.sdk.prefetch.PrefetchState
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import strings.StringDecoder
import java.util.Date

internal class SessionControllerImpl() : SessionController {

    internal class PrefetchStringSupplier(private val state: PrefetchState) : () -> String {
        override operator fun invoke(): String {
            val stringBuilder = StringBuilder(StringDecoder.decode(40592));
            stringBuilder.append(state);
            return stringBuilder.toString();
        }
    }

    internal class PrecursorResponseFlowCollector(private val scope: SessionControllerImpl) : FlowCollector<PrefetchState> {
        // Handles each prefetch state on the runner's coroutine context
        override suspend fun emit(state: PrefetchState) {
            // emit suspends until handlePrefetch returns, so states from one collection are
            // handled one at a time, in order.
            withContext(this.scope.mainThreadRunner.dispatcher) {
                this.scope.handlePrefetch(state)
            }
        }
    }

    internal class ConstantValueSupplier(private val value: Any) : () -> Any {
        override operator fun invoke(): Any {
            // Every call returns the same instance it was given, without copying it.
            return value;
        }
    }

    internal class StringValueSupplier(private val value: String) : () -> String {
        override operator fun invoke(): String {
            val stringBuilder = StringBuilder(StringDecoder.decode(20327));
            stringBuilder.append(value);
            return stringBuilder.toString();
        }
    }

    internal object DecodedMessageSupplier : () -> String {
        fun message(): String {
            return StringDecoder.decode(24086);
        }

        override operator fun invoke(): String {
            return StringDecoder.decode(24087);
        }
    }

    internal object DecodedTextSupplier : () -> String {
        fun message(): String {
            return StringDecoder.decode(22079);
        }

        override operator fun invoke(): String {
            return StringDecoder.decode(22080);
        }
    }

    internal object DecodedLabelSupplier : () -> String {
        fun message(): String {
            return StringDecoder.decode(40619);
        }

        override operator fun invoke(): String {
            return StringDecoder.decode(40620);
        }
    }

    internal object FormattedMessageSupplier : () -> String {
        override operator fun invoke(): String {
            return androidx.compose.runtime.changelist.a_2.r(
                arrayOf<Any?>(StringDecoder.decode(20824)), 1, StringDecoder.decode(20825),
                StringDecoder.decode(20826)
            );
        }
    }

    internal class PrefetchDetailStringSupplier(private val state: PrefetchState) : () -> String {
        override operator fun invoke(): String {
            val stringBuilder = StringBuilder(StringDecoder.decode(40709));

            // The state must be PrefetchState.Failed; any other state throws ClassCastException
            // when this is invoked, not when it is built.
            stringBuilder.append((state as PrefetchState.Failed).cause);
            return stringBuilder.toString();
        }
    }

    internal class DateStringSupplier(private val date: Date, private val tag: String) : () -> String {
        override operator fun invoke(): String {
            val stringBuilder = StringBuilder(StringDecoder.decode(41041));

            // The text is built on each call, in this order: the prefix, the date, the separator,
            // then the tag.
            stringBuilder.append(date);
            stringBuilder.append(StringDecoder.decode(41042));
            stringBuilder.append(tag);
            return stringBuilder.toString();
        }
    }

    internal class CdnCapInstructionsDataSupplier(private val data: CdnCapInstructionsData) : () -> String {
        override operator fun invoke(): String {
            val stringBuilder = StringBuilder(StringDecoder.decode(11279));

            stringBuilder.append(data);
            return stringBuilder.toString();
        }
    }

    internal class NonLinearAdWatchedAction(private val creativeGroup: CreativeGroup, private val scope: SessionControllerImpl) : () -> CreativeGroup {
        override operator fun invoke(): CreativeGroup {
            // The started callback fires here only for a group with no variants, but the status
            // becomes Watched either way.
            if (creativeGroup.getVariants().isEmpty()) {
                this.scope.addonManager.onNonLinearAdStarted(this.creativeGroup)
            }

            creativeGroup.setStatus(AdWatchState.Watched);
            // This returns the same group it was given, now marked as watched.
            return creativeGroup;
        }
    }

    internal class NonLinearAdShownAction(private val scope: SessionControllerImpl, private val creativeGroup: CreativeGroup) : () -> Unit {
        fun notifyNonLinearShown() {
            // Started is sent before shown, so listeners see both in that order.
            this.scope.addonManager.onNonLinearAdStarted(this.creativeGroup);
            this.scope.addonManager.onNonLinearAdShown(this.creativeGroup);
        }

        override operator fun invoke() {
            notifyNonLinearShown();
        }
    }

    internal class NonLinearAdEndedAction(private val scope: SessionControllerImpl, private val creativeGroup: CreativeGroup) : () -> Unit {
        fun notifyNonLinearEnded() {
            this.scope.addonManager.onNonLinearAdEnded(this.creativeGroup);
        }

        override operator fun invoke() {
            notifyNonLinearEnded();
        }
    }

    internal class AdBreakSeekAction(private val adBreaks: List<AdBreakData>, private val seekPosition: Long, private val scope: SessionControllerImpl, private val forceAdBreakSeek: Boolean) : () -> Unit {
        // Override the invoke function
        override operator fun invoke() {
            run();
        }

        /**
         * The requested seek always goes last, after one entry per ad break in list order, so
         * every break start is reached before the target; with no ad breaks the queue holds only
         * the target.
         */
        fun run() {
            val seekQueue = mutableListOf<Pair<Long, Boolean>>()

            seekQueue.addAll(adBreaks.map { adBreakData -> adBreakData.getStartTime() to true })
            // Break starts are always flagged true. The target is flagged true only if it lies
            // inside an ad break or the seek is forced. For example, breaks at 0 and 600000 with a
            // seek to 900000 give (0, true), (600000, true), (900000, flag).
            seekQueue.add(seekPosition to (scope.isSeekWithinAdBreak(seekPosition) || forceAdBreakSeek))
            scope.playerEngineHolder.setSeekQueue(seekQueue)
        }
    }

}
