package com.comcast.helio.api.player

import androidx.media3.exoplayer.N_2
import androidx.media3.exoplayer.upstream.v_2

import com.comcast.helio.subscription.EventSubscriptionManager

/**
 * Creates the player's load control, track selection, bandwidth meter, adaptation policy and
 * suppliers.
 */
public interface PlayerComponents {
    
    public var eventSubscriptionManager: EventSubscriptionManager?
    
    public fun createLoadControl(): N_2
    public fun createTrackSelectionFactory(): androidx.media3.exoplayer.trackselection.a_2.d_2
    public fun createBandwidthMeter(): v_2
    public fun getAdaptationPolicy(): AdaptationPolicy
    public fun createPlayerSuppliers(): PlayerSuppliers
}
