/*
 * Records a CDN failover, the new URL, CDN and triggering PlayerError, and forwards them to
 * onCdnSwitched.
 */
package com.sky.core.player.sdk.addon

import app.errors.PlayerError
import com.sky.core.player.addon.common.AddonListener

/**
 * The URL and CDN are both String, so the compiler will not catch them swapped.
 */
internal class OnCdnSwitchedCall(
    private val failoverUrl: String,
    private val failoverCdn: String,
    private val error: PlayerError
) : Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.onCdnSwitched(failoverUrl, failoverCdn, error)
}
