/*
 * Holds one StreamVariant and passes that same value to notifyAdvertisingWasDisabled on every
 * AddonListener it is invoked with.
 */
package com.sky.core.player.sdk.addon

import ads3.StreamVariant
import com.sky.core.player.addon.common.AddonListener

internal class NotifyAdvertisingWasDisabledCall(private val reason: StreamVariant) : Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.notifyAdvertisingWasDisabled(reason)
}
