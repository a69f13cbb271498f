/*
 * Groups the identity inputs for a playback: optional addon callbacks, optional display-addon
 * configuration, and identifier maps keyed by analytics vendor and by ad provider.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import app.playback.AdProvider
import app.playback.AnalyticsVendor

/**
 * Callers may leave out both addon fields by passing null, but they must always supply the two
 * maps, even if empty.
 */
data class PlaybackIdentity(
    val addonManagerDelegate: AddonCallbacks?,
    val displayAddonsConfiguration: DisplayAddonsConfiguration?,
    val obfuscatedProfileIds: Map<AnalyticsVendor, String>,
    val obfuscatedPersonaIds: Map<AdProvider, String>
)
