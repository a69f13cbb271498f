package com.sky.core.player.sdk.addon.ralneTix

import freewheel.data.VmapAdBreak

/**
 * Receives live preroll ad breaks and errors from the RalneTix addon.
 */
interface AddonCallback {

    fun onLivePreroll(livePreroll: List<VmapAdBreak>)

    fun onError(error: Throwable)
}
