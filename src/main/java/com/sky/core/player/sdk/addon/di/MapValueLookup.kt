/*
 * Kodein factory that maps an AdProvider argument to its string. A missing key and a null value
 * both fall back to the same decoded default.
 */
package com.sky.core.player.sdk.addon.di

import org.kodein.di.bindings.BindingDI
import app.playback.AdProvider
import strings.StringDecoder

internal class MapValueLookup(
    private val map: Map<AdProvider, String?>
) : (BindingDI<*>, AdProvider) -> String {

    override fun invoke(context: BindingDI<*>, tag: AdProvider): String {
        return map[tag] ?: StringDecoder.decode(3210)
    }
}
