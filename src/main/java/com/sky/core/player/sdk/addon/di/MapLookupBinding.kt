/*
 * Kodein factory binding that resolves an AnalyticsVendor argument to a String from a map fixed at
 * construction.
 */
package com.sky.core.player.sdk.addon.di

import app.playback.AnalyticsVendor
import org.kodein.di.bindings.BindingDI
import strings.StringDecoder

internal class MapLookupBinding(
    private val map: Map<AnalyticsVendor, String>
) : (
    BindingDI<out Any>,
    AnalyticsVendor
    ) -> String {
    override operator fun invoke(
        dndBind: BindingDI<out Any>,
        key: AnalyticsVendor
    ): String {
        // The map's values cannot be null, so the decoded fallback is used only when a vendor has
        // no entry in the map.
        return map[key] ?: StringDecoder.decode(3189)
    }
}
