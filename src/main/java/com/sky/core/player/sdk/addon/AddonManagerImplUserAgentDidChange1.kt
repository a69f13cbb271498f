/*
 * Captures a user agent string and, when invoked with an AddonListener, hands it to that
 * listener's userAgentDidChange.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import kotlin.jvm.internal.Lambda

internal class AddonManagerImplUserAgentDidChange1(private val userAgent: String) :
    Lambda<Unit>(1),
    Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.userAgentDidChange(userAgent)
}
