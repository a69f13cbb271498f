package com.comcast.helio.api.player

import androidx.media3.common.D_2
import androidx.media3.common.o0_2
import androidx.media3.exoplayer.N_2
import androidx.media3.exoplayer.i0_2
import androidx.media3.exoplayer.source.d0_2
import androidx.media3.exoplayer.trackselection.k_2
import androidx.media3.exoplayer.upstream.b_2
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
    private val wrapper: N_2,
    private val eventSubscriptionManager: EventSubscriptionManager?,
) : N_2 {
    
    companion object {
        private const val ZERO = 0L
    }
    
    /**
     * Set by every track selection. It stays set until a buffer check in m() sees at least 5 s,
     * and while set, loading is forced to continue.
     */
    private var rebuffering = false
    
    override fun a() {
        wrapper.a()
    }
    
    override fun b() {
        wrapper.b()
    }
    
    override fun c(): Boolean {
        return wrapper.c()
    }
    
    override fun e(): Long {
        return wrapper.e()
    }
    
    override fun f(
        timeline: o0_2,
        mediaPeriodId: D_2,
        bufferedDurationUs: Long,
        playbackSpeed: Float,
        rebuffering: Boolean,
        targetLiveOffsetUs: Long
    ): Boolean {
        // Delegate to wrapped LoadControl (HelioLoadControl logic)
        return wrapper.f(timeline, mediaPeriodId, bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs)
    }
    
    /**
     * After delegating, this calls q() on the wrapper's i() object and arms the 5 s loading floor.
     */
    override fun g(
        timeline: o0_2,
        mediaPeriodId: D_2,
        renderers: Array<i0_2>,
        trackGroups: d0_2,
        trackSelections: Array<k_2>
    ) {
        wrapper.g(timeline, mediaPeriodId, renderers, trackGroups, trackSelections)
        wrapper.i().q()
        rebuffering = true
    }
    
    override fun i(): b_2 {
        return wrapper.i()
    }
    
    override fun j() {
        wrapper.j()
    }
    
    override fun k(): Long {
        return wrapper.k()
    }
    
    override fun l(): Long {
        return wrapper.l()
    }
    
    /**
     * This override can only turn a false from the wrapped control into true, never the reverse.
     * With the flag set and 3 s buffered the result is true. At 5 s or more the flag clears and
     * the wrapped result stands until the next selection.
     */
    override fun m(playbackPositionUs: Long, bufferedDurationUs: Long, playbackSpeed: Float): Boolean {
        // Delegate to wrapped LoadControl (HelioLoadControl logic) 
        var shouldContinue = wrapper.m(playbackPositionUs, bufferedDurationUs, playbackSpeed)
        // Keep loading after a track selection until 5 s are buffered
        if (rebuffering && bufferedDurationUs < 5_000_000L) {
            shouldContinue = true
        } else {
            rebuffering = false
        }

        // Stats are posted on every call, but only when a manager is set and wrapper.i() is a g_2.
        // Otherwise nothing is published.
        eventSubscriptionManager?.let { manager ->
            // Publish cache and throughput stats when the wrapped control provides them
            if (wrapper.i() is g_2) {
                val meter = wrapper.i() as g_2
                manager.post(CacheStats(
                    totalCacheBytes = meter.k(),
                    cacheSizeChanges = meter.p(),
                    readStorageByteRate = meter.n(),
                    writeStorageByteRate = meter.o(),
                    wifiSignalStrength = meter.j()
                ))

                manager.post(ReadWriteThroughput(
                    cdnThroughput = Throughput(
                        meter.m(),
                        meter.d(),
                        meter.l()
                    ),
                    storageThroughput = Throughput(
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
