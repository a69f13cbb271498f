/*
 * Receives each addon error when it is raised, and again when it is resolved.
 */
package com.sky.core.player.sdk.addon

import app.errors.AddonError

interface AddonErrorListener {
    fun onAddonError(error: AddonError)
    fun onAddonErrorResolved(error: AddonError)
}
