/*
 * Holds non-null session tracking data and reports it as changed user metadata to each addon
 * listener it is invoked on.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import ads.tracking.SessionTrackingData

internal class SessionMetadataAction(
    private val userMetadata: SessionTrackingData,
) : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) {
        addon.onUserMetadataChanged(userMetadata)
    }
}
