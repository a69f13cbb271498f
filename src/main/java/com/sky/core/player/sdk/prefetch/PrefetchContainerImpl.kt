/*
 * Keeps the prefetching controllers reported through the listener callbacks, keyed by session
 * item, and hands them back as a playout registry. Adding, removing and looking up all match items
 * with isSamePlayoutItem against the stored keys. So an add for an item that matches an existing
 * key is only logged, and the controller stored first stays.
 */
package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.sessionController.isSamePlayoutItem
import java.util.concurrent.ConcurrentHashMap

internal class PrefetchContainerImpl : PlayoutRegistry, PrefetchingControllerImpl.PrefetchListener {

    private val className = PrefetchContainerImpl::class.java.simpleName
    /**
     * playouts() returns this live map itself, so callers see later adds and removals.
     */
    private val controllers = ConcurrentHashMap<SessionItem, PrefetchingController>()

    private fun putController(sessionItem: SessionItem, prefetchingController: PrefetchingController) {
        // A matching key means the new controller is dropped, not swapped in.
        if (!controllers.containsSession(sessionItem)) {
            controllers[sessionItem] = prefetchingController
        } else {
            CvLogger.debug(className) { "${cl.i_2.a(25151)}$sessionItem" }
        }
    }

    /**
     * Scans every key, so each check costs time in proportion to the number of stored items; it
     * accepts the controller map because Map is covariant in its values.
     */
    private fun Map<SessionItem, Prefetcher>.containsSession(sessionItem: SessionItem): Boolean =
        keys.any { it.isSamePlayoutItem(sessionItem) }

    override fun onPrefetchAdded(sessionItem: SessionItem, prefetchingController: PrefetchingController) {
        CvLogger.info(className) { "${cl.i_2.a(25180)}$sessionItem" }
        putController(sessionItem, prefetchingController)
    }

    override fun onPrefetchRemoved(sessionItem: SessionItem, prefetchingController: PrefetchingController) {
        CvLogger.info(className) { "${cl.i_2.a(25193)}$sessionItem" }
        if (controllers.containsSession(sessionItem)) {
            // Removes the first matching stored key, which need not equal the given item; the
            // controller argument plays no part.
            controllers.keys.firstOrNull { it.isSamePlayoutItem(sessionItem) }?.let { controllers.remove(it) }
        }
    }

    /**
     * Presence and the lookup itself are both decided by isSameSession rather than key equality.
     */
    override fun playoutFor(sessionItem: SessionItem): Prefetcher? =
        if (controllers.containsSession(sessionItem)) {
            controllers.entries.firstOrNull { it.key.isSamePlayoutItem(sessionItem) }?.value
        } else {
            // Reached when no stored key matches; the caller gets null.
            CvLogger.info(className) { cl.i_2.a(25165) }
            null
        }

    override fun playouts(): Map<SessionItem, PrefetchingController> = controllers
}
