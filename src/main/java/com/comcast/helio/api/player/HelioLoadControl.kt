/*
 * Wraps a DefaultLoadControl, forwarding each callback unchanged except shouldContinueLoading,
 * which adds a heap-memory guard. That method samples heap headroom into a checkpoint queue and
 * moves through normal, rebuffering and exhausted states. Rebuffering starts when the average
 * falls to 5% of max heap, and exhaustion follows repeated garbage collection that fails to lift
 * the average above 512 KiB. Along the way it resets the allocator and posts underrun, stall and
 * exhaustion exceptions to the optional subscription manager. Time and heap readings come from the
 * replaceable Clock and MemoryStats constructor parameters.
 */
package com.comcast.helio.api.player

import android.util.Log

import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.k
import androidx.media3.exoplayer.l
import androidx.media3.exoplayer.upstream.DefaultAllocator

import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.PlayerErrorEvent
import com.comcast.helio.subscription.PlaybackWarningEvent
import com.comcast.helio.subscription.ErrorEvent

import strings.StringDecoder

internal class HelioLoadControl(
    private val wrapper: DefaultLoadControl,
    private val eventSubscriptionManager: EventSubscriptionManager?,
    private val runtime: MemoryStats = MemoryStats(),
    private val clock: Clock = Clock()
) : LoadControl by wrapper {
    companion object {
        private val TAG: String? = null

        init {
            StringDecoder.register(HelioLoadControl::class.java, 236)
        }
    }
    
    /**
     * The cast throws unless the wrapped allocator is a DefaultAllocator, as createCachedLoadControl
     * builds it.
     */
    private val wrappedBuffer = wrapper.allocator as DefaultAllocator
    /**
     * The guard engages only after 10 samples, which at 500 ms spacing span at least 4,500 ms.
     */
    private val checkPoints = CheckPointQueue(20)
    
    /**
     * Buffer length in ms at which loading stops while rebuffering; -1 when no target is set.
     */
    private var targetBufferMs = -1L
    private var lastCheckTimeMs = 0L
    /**
     * When the rebuffer wait began; -1 means none and keeps the five-minute stall check off.
     */
    private var stallStartTimeMs = -1L
    @MemoryState
    private var state: Int = 0
    /**
     * Starts at -1 so the first recovery attempt counts as 0; rebuffering with healthy memory
     * resets it to 0.
     */
    private var gcCount: Long = -1L
    /**
     * True from entering the rebuffer state until its first evaluation; while true the recovery
     * branch is skipped.
     */
    private var isRecovering = false
    
    /**
     * Fixed at construction: a 268,435,456-byte max heap gives 13,421,772 bytes here (5%) and
     * 33,554,432 below (12.5%).
     */
    private val lowMemoryThreshold: Long = (runtime.getMaxMemory() * 0.05).toLong()
    private val memoryThreshold: Long = (runtime.getMaxMemory() * 0.125).toLong()
    
    // media3 1.8.0 declares these as Java default methods, which Kotlin's interface delegation
    // does not forward; the fork's control had them abstract.
    override fun onPrepared(playerId: PlayerId) = wrapper.onPrepared(playerId)

    override fun onTracksSelected(
        parameters: LoadControl.Parameters,
        trackGroups: TrackGroupArray,
        trackSelections: Array<ExoTrackSelection?>
    ) = wrapper.onTracksSelected(parameters, trackGroups, trackSelections)

    override fun onStopped(playerId: PlayerId) = wrapper.onStopped(playerId)

    override fun onReleased(playerId: PlayerId) = wrapper.onReleased(playerId)

    override fun getBackBufferDurationUs(playerId: PlayerId): Long = wrapper.getBackBufferDurationUs(playerId)

    override fun retainBackBufferFromKeyframe(playerId: PlayerId): Boolean =
        wrapper.retainBackBufferFromKeyframe(playerId)

    override fun shouldStartPlayback(parameters: LoadControl.Parameters): Boolean =
        wrapper.shouldStartPlayback(parameters)

    override fun shouldContinuePreloading(
        timeline: Timeline,
        mediaPeriodId: MediaSource.MediaPeriodId,
        bufferedDurationUs: Long
    ): Boolean = wrapper.shouldContinuePreloading(timeline, mediaPeriodId, bufferedDurationUs)

    /**
     * Branch order matters: under 10 samples the wrapper decides, the exhausted state always
     * refuses, and an average at or under 524,288 bytes triggers recovery ahead of the rebuffer
     * and initial checks unless isRecovering is set.
     */
    override fun shouldContinueLoading(parameters: LoadControl.Parameters): Boolean {
        val bufferedDurationUs = parameters.bufferedDurationUs
        recordCheckPoint()
        
        val lastEntry = checkPoints.last()
        fun baseCall() = wrapper
            .shouldContinueLoading(parameters)
    
        return when {
            checkPoints.size < 10 -> baseCall()
            state == 2 -> false
            checkPoints.averageAvailable() <= 524_288L &&
                !isRecovering -> handleRecoveryAttempt(lastEntry)
            state == 1 -> evaluateRebufferState(lastEntry, bufferedDurationUs, ::baseCall)
            else -> evaluateInitialState(lastEntry, ::baseCall)
        }
    }
    
    // Samples the available heap memory at most every 500 ms.
    private fun recordCheckPoint() {
        val currentTimeMs = clock.getCurrentTimeMs()
        if (currentTimeMs - lastCheckTimeMs >= 500L) {
            // Headroom is unallocated heap plus free space in the current heap: max 512 MiB, total
            // 300 MiB and free 50 MiB give 262 MiB.
            val memoryAvailable = (runtime.getMaxMemory() - runtime.getTotalMemory()
                + runtime.getFreeMemory())
            
            checkPoints.add(checkPoints.enqueue(currentTimeMs, memoryAvailable))
            lastCheckTimeMs = currentTimeMs
        }
    }
    
    /**
     * At or below lowMemoryThreshold this enters the rebuffer state with a target of 1.25 times
     * wrapper.l(), so 20,000 gives 25,000, and refuses this load; otherwise the wrapper decides.
     */
    private fun evaluateInitialState(
        lastEntry: CheckPoint,
        baseCall: () -> Boolean
    ): Boolean {
        val available = lastEntry.available
        val memoryAvailable = checkPoints.averageAvailable()
        
        if (memoryAvailable <= lowMemoryThreshold) {
            state = 1
            isRecovering = true
            targetBufferMs = (wrapper.l() * 1.25).toLong()
            Log.w(
                TAG,
                StringBuilder(StringDecoder.decode(5954)).append(memoryAvailable)
                    .append(StringDecoder.decode(5955)).append(available)
                    .append(StringDecoder.decode(5956)).append(
                        targetBufferMs
                    ).append('.').toString()
            )
            return false
        }
        
        return baseCall()
    }
    
    /**
     * Each call increments gcCount, resets the allocator and requests collection. Counts 0, 1 and
     * 2 only log and refuse loading; reaching 3 switches to the exhausted state and posts a
     * MemoryExhaustedException warning, so from -1 that is the fourth attempt.
     */
    private fun handleRecoveryAttempt(
        lastEntry: CheckPoint
    ): Boolean {
        gcCount++
        wrappedBuffer.reset()
        System.gc()

        if (gcCount < 3L) {
            Log.w(
                TAG,
                StringBuilder(StringDecoder.decode(5957)).append(lastEntry)
                    .append(StringDecoder.decode(5958)).append(gcCount).append(
                    StringDecoder.decode(5959)
                ).toString()
            )
            return false
        }
        
        Log.e(TAG, StringBuilder(StringDecoder.decode(5960)).append(lastEntry).toString())
        state = 2
        eventSubscriptionManager?.post(
            PlayerErrorEvent(null, PlaybackWarningEvent(
                MemoryExhaustedException(lastEntry.available)
            ))
        )
        return false
    }
    
    private fun evaluateRebufferState(
        lastEntry: CheckPoint,
        bufferedDurationUs: Long,
        baseCall: () -> Boolean
    ): Boolean {
        val currentBufferMs = Util.usToMs(bufferedDurationUs)
        
        // Once the buffer reaches the target, loading stops whatever the memory level.
        if (currentBufferMs >= targetBufferMs) return false
        return if (!isRecovering) {
            // At or under 12.5% of max heap the wrapper simply decides; above it the wrapper's
            // answer is kept while gcCount resets and the stall check runs.
            if (checkPoints.averageAvailable() <= memoryThreshold) {
                baseCall()
            } else {
                val result = baseCall()
                gcCount = 0L
                val currentTimeMs = clock.getCurrentTimeMs()
                // More than 300,000 ms after the stall began, the guard returns to normal, clears
                // target and stall time and posts BufferStallException; the result computed
                // earlier still applies to this call.
                if (stallStartTimeMs != -1L && currentTimeMs - stallStartTimeMs > 300_000L) {
                    Log.w(
                        TAG,
                        StringBuilder(StringDecoder.decode(5953)).append(wrapper.k())
                            .append('.').toString()
                    )
                
                    state = 0
                    targetBufferMs = -1L
                    stallStartTimeMs = -1L
                    eventSubscriptionManager?.post(ErrorEvent(
                        null, BufferStallException(lastEntry.available, wrapper.k())
                    ))
                }
                result
            }
        } else {
            // The first evaluation after entering the rebuffer state lands here: it resets the
            // allocator, clears isRecovering, starts the stall clock and posts
            // BufferUnderrunException.
            val bufferAvailable = lastEntry.available
            
            wrappedBuffer.reset()
            isRecovering = false
            stallStartTimeMs = clock.getCurrentTimeMs()
            
            eventSubscriptionManager?.post(ErrorEvent(
                null, BufferUnderrunException(bufferAvailable, targetBufferMs)
            ))
            false
        }
    }
    
    class Clock {
        fun getCurrentTimeMs(): Long = System.currentTimeMillis()
    }
    
    class MemoryStats {
        fun getMaxMemory(): Long = Runtime.getRuntime().maxMemory()
        fun getTotalMemory(): Long = Runtime.getRuntime().totalMemory()
        fun getFreeMemory(): Long = Runtime.getRuntime().freeMemory()
    }

    /** Marks the property holding the memory state: 0 normal, 1 rebuffering, 2 exhausted. */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.PROPERTY)
    annotation class MemoryState
}
