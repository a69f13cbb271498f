/*
 * Carries one SpliceEvent and passes it to onAdCueProcessed of every AddonListener it is invoked
 * with.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import media.scte35.SpliceEvent

internal class OnAdCueProcessedCall(private val adCue: SpliceEvent) : Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.onAdCueProcessed(adCue)
}
