/*
 * Creates one NonLinearAd per call, invoking onAdConsumed for its creative group and passing along
 * the same two callbacks.
 */
package com.sky.core.player.sdk.sessionController

import ads3.CreativeGroup

class NonLinearAdFactory(
    private val onAdConsumed: () -> CreativeGroup,
    private val onShownCallback: (() -> Unit)?,
    private val onEndedCallback: () -> Unit
) {
    fun createAd(): NonLinearAd {
        return NonLinearAd(onAdConsumed(), onShownCallback, onEndedCallback)
    }
}
