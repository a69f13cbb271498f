/*
 * Builds a new HighQualityBiasAudioTrackFilter from the hardware capabilities argument on each
 * call and ignores the binding context, while the companion holds one shared factory instance.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.common.HighQualityBiasAudioTrackFilter
import com.sky.core.player.sdk.util.HardwareCapabilities
import org.kodein.di.bindings.BindingDI

internal class AudioTrackFilterFactory : (BindingDI<*>, HardwareCapabilities) -> HighQualityBiasAudioTrackFilter {

    override fun invoke(bindings: BindingDI<*>, capabilities: HardwareCapabilities): HighQualityBiasAudioTrackFilter {
        return HighQualityBiasAudioTrackFilter(capabilities)
    }

    companion object {
        val instance = AudioTrackFilterFactory()
    }
}
