/*
 * Stateless singleton that notifies the given AddonListener that waiting for user input has
 * started.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import kotlin.jvm.internal.Lambda

internal object AddonManagerImplUserInputWaitStarted1 : Lambda<Unit>(1), Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.userInputWaitStarted()
}
