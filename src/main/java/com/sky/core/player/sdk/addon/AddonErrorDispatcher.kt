/*
 * Contract for keeping one AddonErrorListener and forwarding addon errors and their resolutions to
 * it.
 */
package com.sky.core.player.sdk.addon

import app.errors.AddonError

interface AddonErrorDispatcher {
    fun setListener(listener: AddonErrorListener)
    fun getListener(): AddonErrorListener?
    fun clear()

    fun sendAddonError(error: AddonError)
    fun sendAddonErrorResolved(error: AddonError)
}
