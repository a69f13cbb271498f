/*
 * Defines a closed set of add-on session states, so a `when` over them can be exhaustive without
 * an else branch.
 */
package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.playout.ScreenCaptureEvent

/**
 * Represents the state of an addon session.
 */
sealed class AddonSessionState {
    /**
     * Idle, Buffering and Ready are singletons that carry no data, while the two data classes
     * compare by their value.
     */
    object Idle : AddonSessionState()
    object Buffering : AddonSessionState()
    object Ready : AddonSessionState()
    data class MaxBitrate(val maximumBitrateBps: Long?) : AddonSessionState()
    data class StopReason(val reason: ScreenCaptureEvent) : AddonSessionState()
}
