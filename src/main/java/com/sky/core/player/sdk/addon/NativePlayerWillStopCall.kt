/*
 * Stateless singleton that calls nativePlayerWillStop on whichever AddonListener it is invoked
 * with.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

internal object NativePlayerWillStopCall : Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.nativePlayerWillStop()
}
