/*
 * Carries one AddonError and reports it through onAddonErrorResolved on each AddonListener it is
 * invoked with.
 */
package com.sky.core.player.sdk.addon

import app.errors.AddonError
import com.sky.core.player.addon.common.AddonListener

internal class OnAddonErrorResolvedCall(private val error: AddonError) : Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.onAddonErrorResolved(error)
}
