package com.comcast.helio.api.player

import androidx.media3.common.Timeline
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.k
import androidx.media3.exoplayer.l
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.g_2
import com.comcast.helio.subscription.CacheStats
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.ReadWriteThroughput
import com.comcast.helio.subscription.Throughput

/**
 * A load control wrapper that publishes cache and throughput events and keeps
 * loading after a track selection until 5 s of media are buffered.
 */
class EventReportingLoadControl(
    private val wrapper: LoadControl,
    private val eventSubscriptionManager: EventSubscriptionManager?,
) : LoadControl {
    
    companion object {
        private const val ZERO = 0L
    }
    
    /**
     * Set by every track selection. It stays set until a buffer check in m() sees at least 5 s,
     * and while set, loading is forced to continue.
     */
    private var rebuffering = false
    
    override fun onPrepared(playerId: PlayerId) {
        wrapper.onPrepared(playerId)
    }
    
    override fun onStopped(playerId: PlayerId) {
        wrapper.onStopped(playerId)
    }
    
    override fun retainBackBufferFromKeyframe(playerId: PlayerId): Boolean {
        return wrapper.retainBackBufferFromKeyframe(playerId)
    }
    
    override fun getBackBufferDurationUs(playerId: PlayerId): Long {
        return wrapper.getBackBufferDurationUs(playerId)
    }
    
    override fun shouldStartPlayback(parameters: LoadControl.Parameters): Boolean {
        // Delegate to wrapped LoadControl (HelioLoadControl logic)
        return wrapper.shouldStartPlayback(parameters)
    }
    
    /**
     * After delegating, this trims the wrapper's allocator and arms the 5 s loading floor.
     */
    override fun onTracksSelected(
        parameters: LoadControl.Parameters,
        trackGroups: TrackGroupArray,
        trackSelections: Array<ExoTrackSelection?>
    ) {
        wrapper.onTracksSelected(parameters, trackGroups, trackSelections)
        wrapper.allocator.trim()
        rebuffering = true
    }
    
    override fun shouldContinuePreloading(
        timeline: Timeline,
        mediaPeriodId: MediaSource.MediaPeriodId,
        bufferedDurationUs: Long
    ): Boolean {
        return wrapper.shouldContinuePreloading(timeline, mediaPeriodId, bufferedDurationUs)
    }
    
    override fun getAllocator(): Allocator {
        return wrapper.allocator
    }
    
    override fun onReleased(playerId: PlayerId) {
        wrapper.onReleased(playerId)
    }
    
    fun k(): Long {
        return wrapper.k()
    }
    
    fun l(): Long {
        return wrapper.l()
    }
    
    /**
     * This override can only turn a false from the wrapped control into true, never the reverse.
     * With the flag set and 3 s buffered the result is true. At 5 s or more the flag clears and
     * the wrapped result stands until the next selection.
     */
    override fun shouldContinueLoading(parameters: LoadControl.Parameters): Boolean {
        val bufferedDurationUs = parameters.bufferedDurationUs
        // Delegate to wrapped LoadControl (HelioLoadControl logic) 
        var shouldContinue = wrapper.shouldContinueLoading(parameters)
        // Keep loading after a track selection until 5 s are buffered
        if (rebuffering && bufferedDurationUs < 5_000_000L) {
            shouldContinue = true
        } else {
            rebuffering = false
        }

        // Stats are posted on every call, but only when a manager is set and wrapper.allocator is
        // a g_2. Otherwise nothing is published.
        eventSubscriptionManager?.let { manager ->
            // Publish cache and throughput stats when the wrapped control provides them
            if (wrapper.allocator is g_2) {
                val meter = wrapper.allocator as g_2
                manager.post(CacheStats(
                    meter.k(),
                    meter.p(),
                    meter.n(),
                    meter.o(),
                    meter.j()
                ))

                manager.post(ReadWriteThroughput(
                    Throughput(
                        meter.m(),
                        meter.d(),
                        meter.l()
                    ),
                    Throughput(
                        meter.c(),
                        meter.e(),
                        meter.a()
                    )
                ))
            }
        }
        
        return shouldContinue
    }
}
