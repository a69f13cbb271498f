package com.comcast.helio.api.player

import android.content.Context
import androidx.media3.exoplayer.N_2
import androidx.media3.exoplayer.j_2
import com.comcast.helio.subscription.EventSubscriptionManager

/**
 * Abstract base class for player factory implementations.
 * Provides common functionality and structure that can be shared across different factory types.
 */
abstract class AbstractPlayerFactory(
    val playerSettings: PlayerConfig
) : PlayerComponents {
    
    /**
     * Null by default, and while it is unset the load controls built below publish nothing. The
     * value is passed on at creation time, so set it first.
     */
    override var eventSubscriptionManager: EventSubscriptionManager? = null
    
    /**
     * Must be assigned before use (DefaultPlayerFactory does so in initialize). Reading a lateinit
     * before then throws.
     */
    lateinit var context: Context

    abstract fun initialize(applicationContext: Context)

    /**
     * Creates an event reporting load control that wraps HelioLoadControl with event publishing.
     */
    fun createReportingLoadControl(wrapper: j_2): N_2 {
        // The layers are j_2 inside HelioLoadControl inside EventReportingLoadControl, so the 5 s
        // post-selection floor applies on top of HelioLoadControl's decision.
        val helioLoadControl = HelioLoadControl(
            wrapper,
            eventSubscriptionManager
        )
        
        return EventReportingLoadControl(helioLoadControl, eventSubscriptionManager)
    }
}
