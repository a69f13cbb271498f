/*
 * Turns data source transfer callbacks into posted DataTransferEvent objects, tracking one open
 * transfer per DataSource. A start creates and posts an event with a wall-clock start time. Byte
 * callbacks add to that same object. An end stamps the end time, posts the same object again and
 * forgets the source.
 */
package com.comcast.helio.subscription

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * An implementation of [TransferListener] for forwarding events to the
 * provided EventSubscriptionManager.
 */
open class TransferTracker(
    private val eventSubscriptionManager: EventSubscriptionManager
) : TransferListener {
    /**
     * Keyed by source, so a second start on one source replaces the earlier entry.
     */
    internal val activeLoads = ConcurrentHashMap<DataSource, DataTransferEvent>()

    override fun onBytesTransferred(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean,
        bytesTransferred: Int
    ) {
        // Bytes for a source with no recorded start are ignored.
        val loadOpDataTransferEvent = activeLoads[source]
        loadOpDataTransferEvent?.apply {
            this.bytesTransferred += bytesTransferred
        }
    }

    override fun onTransferStart(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean
    ) {
        val loadOpDataTransferEvent = DataTransferEvent(source, dataSpec, Date().time)
        activeLoads[source] = loadOpDataTransferEvent
        eventSubscriptionManager.post(loadOpDataTransferEvent)
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        // Must run before the removal, or the lookup finds nothing and no end event is posted.
        markLoadEnded(source)
        activeLoads.remove(source)
    }

    /**
     * Left empty, so initialization produces no event; tracking begins at transfer start.
     */
    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
    }

    internal fun markLoadEnded(source: DataSource) {
        activeLoads[source]?.apply {
            endTimeStamp = Date().time
            eventSubscriptionManager.post(this)
        }
    }
}
