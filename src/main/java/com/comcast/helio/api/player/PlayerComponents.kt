/*
 * Factory contract that hands out player building blocks through its create methods and adaptation
 * policy, plus a mutable, nullable event subscription manager for whatever an implementation
 * builds.
 */
package com.comcast.helio.api.player

import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter

import com.comcast.helio.subscription.EventSubscriptionManager

public interface PlayerComponents {
    
    public var eventSubscriptionManager: EventSubscriptionManager?
    
    public fun createLoadControl(): LoadControl
    public fun createTrackSelectionFactory(): ExoTrackSelection.Factory
    public fun createBandwidthMeter(): BandwidthMeter
    public fun getAdaptationPolicy(): AdaptationPolicy
    public fun createPlayerSuppliers(): PlayerSuppliers
}
