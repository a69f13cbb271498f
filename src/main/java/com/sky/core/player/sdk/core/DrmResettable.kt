/*
 * Adapts a MediaDrmProvider to Resettable by forwarding reset to it.
 */
package com.sky.core.player.sdk.core

import app.player.MediaDrmProvider

internal class DrmResettable(private val drmProvider: MediaDrmProvider) : Resettable {
    override fun reset() {
        drmProvider.reset()
    }
}
