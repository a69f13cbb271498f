/*
 * Creates ExoMediaDrm instances through creator and records each one, so that release() releases
 * every acquired instance and then empties the list. Both calls lock on the provider.
 */
package com.comcast.helio.drm

import androidx.media3.exoplayer.drm.ExoMediaDrm
import java.util.Collections

internal class DefaultMediaDrmProvider(private val creator: () -> ExoMediaDrm) : MediaDrmProvider {

    private val openSessions = Collections.synchronizedCollection(mutableListOf<ExoMediaDrm>())

    override fun acquire(): ExoMediaDrm = synchronized(this) {
        creator().also { openSessions.add(it) }
    }

    override fun release() = synchronized(this) {
        openSessions.forEach { it.release() }
        openSessions.clear()
    }
}
