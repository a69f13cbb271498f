/*
 * Builds a label for one ad break by appending its identifier to a fixed prefix on each
 * invocation.
 */
package com.sky.core.player.sdk.sessionController

import ads3.AdBreakData

internal class SessionLabelBuilder : () -> String? {
    private val adBreak: AdBreakData

    constructor(adBreak: AdBreakData) {
        this.adBreak = adBreak
    }

    override fun invoke(): String? {
        return "${cl.i_2.a(20831)}${adBreak.identifier}"
    }
}
