/*
 * Keeps the last caps passed to setMaximum and returns them through the two getters, with each cap
 * held in its own AtomicReference.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import limits.MaximumLimitProvider
import limits.Resolution
import java.util.concurrent.atomic.AtomicReference

/**
 * State holder for maximum limit values
 */
internal class MaximumLimitHolder : MaximumLimitable, MaximumLimitProvider {

    private val maximumBitrate = AtomicReference<Int?>(null)
    private val maximumResolution = AtomicReference<Resolution?>(null)

    override fun getMaximumBitrate(): Int? {
        return maximumBitrate.get()
    }

    override fun getMaximumResolution(): Resolution? {
        return maximumResolution.get()
    }

    override fun setMaximum(maximumBitrate: Int?, maximumResolution: Pair<Int, Int>?) {
        // The two caps are stored one after the other, so a reader in between can see the new
        // bitrate alongside the old resolution.
        this.maximumBitrate.set(maximumBitrate)
        this.maximumResolution.set(maximumResolution?.let { Resolution(it.first, it.second) })
    }
}
