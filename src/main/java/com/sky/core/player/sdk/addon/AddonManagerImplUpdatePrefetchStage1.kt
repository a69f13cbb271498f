/*
 * Delivers a captured prefetch initialisation stage to a listener only when that listener also
 * implements PrefetchStageListener.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.PrefetchStageListener
import ads.tracking.InitialisationState
import kotlin.jvm.internal.Lambda

internal class AddonManagerImplUpdatePrefetchStage1(private val prefetchStage: InitialisationState) :
    Lambda<Unit>(1),
    Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) {
        // Listeners that lack that interface are skipped without error.
        if (listener is PrefetchStageListener) listener.updatePrefetchStage(prefetchStage)
    }
}
