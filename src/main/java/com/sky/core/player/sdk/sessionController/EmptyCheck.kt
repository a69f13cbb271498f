/*
 * Predicate over an ad break that is true when the break holds no ads.
 */
package com.sky.core.player.sdk.sessionController

import ads3.AdBreakData

internal object EmptyCheck : (AdBreakData) -> Boolean {
    override fun invoke(adBreak: AdBreakData): Boolean {
        return adBreak.ads.isEmpty()
    }
}
