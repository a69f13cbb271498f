/*
 * Receives the live preroll ad breaks as a list of VMAP breaks.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import freewheel.data.VmapAdBreak

interface LivePrerollAdBreaksListener {
    fun notifyAdBreaks(livePrerollAdBreaks: List<VmapAdBreak>)
}
