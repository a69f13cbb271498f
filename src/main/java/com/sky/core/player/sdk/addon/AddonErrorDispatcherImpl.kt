/*
 * Holds at most one listener: setListener replaces any earlier one, and clear drops it. Errors and
 * resolutions are forwarded straight away on the calling thread.
 */
package com.sky.core.player.sdk.addon

import app.errors.AddonError

internal class AddonErrorDispatcherImpl : AddonErrorDispatcher {
    private var listener: AddonErrorListener? = null

    override fun setListener(listener: AddonErrorListener) {
        this.listener = listener
    }

    override fun getListener(): AddonErrorListener? {
        return this.listener
    }

    override fun clear() {
        listener = null
    }

    override fun sendAddonError(error: AddonError) {
        // An error sent before setListener or after clear is lost, not queued.
        listener?.onAddonError(error)
    }

    override fun sendAddonErrorResolved(error: AddonError) {
        listener?.onAddonErrorResolved(error)
    }
}
