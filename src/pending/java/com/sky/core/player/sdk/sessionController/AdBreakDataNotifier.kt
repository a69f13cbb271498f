package com.sky.core.player.sdk.sessionController

import ads2.AdEventListener

internal object AdBreakDataNotifier : (AdEventListener) -> Unit {
    /**
     * Both callbacks get empty lists, the received one first and then the updated one.
     */
    override fun invoke(p1: AdEventListener) {
        p1.onAdBreakDataReceived(emptyList())
        p1.onAdBreakDataUpdated(emptyList())
    }
}
