package com.comcast.helio.api.player

import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl
import com.comcast.helio.subscription.EventSubscriptionManager
import java.util.concurrent.atomic.AtomicLong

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

    private val bytesLoaded = AtomicLong()

    /**
     * Counts the bytes the players built with this factory load over the network; the player
     * bundle hands it to its data sources.
     */
    val transferCounter: TransferListener = object : TransferListener {
        override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
        override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
        override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
            if (isNetwork) bytesLoaded.addAndGet(bytesTransferred.toLong())
        }
        override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
    }

    /** The bytes loaded over the network so far. */
    fun totalBytesLoaded(): Long = bytesLoaded.get()

    /**
     * Creates an event reporting load control that wraps HelioLoadControl with event publishing.
     */
    fun createReportingLoadControl(wrapper: DefaultLoadControl): LoadControl {
        // The layers are DefaultLoadControl inside HelioLoadControl inside EventReportingLoadControl, so the 5 s
        // post-selection floor applies on top of HelioLoadControl's decision.
        val helioLoadControl = HelioLoadControl(
            wrapper,
            eventSubscriptionManager
        )
        
        return EventReportingLoadControl(helioLoadControl, eventSubscriptionManager)
    }
}
