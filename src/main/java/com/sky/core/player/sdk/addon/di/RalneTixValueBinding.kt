package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.util.BoundedBuffer
import ralnetix.TrackingEvent
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import strings.StringDecoder

// Builds the buffer from the Int value bound under the decoded tag.
internal object RalneTixValueBinding : (NoArgBindingDI<*>) -> BoundedBuffer<TrackingEvent> {
    /**
     * Resolves the Int bound under the decoded tag at build time; Kodein throws if no such Int
     * binding exists.
     */
    override fun invoke(binding: NoArgBindingDI<*>): BoundedBuffer<TrackingEvent> {
        return BoundedBuffer(
            binding
                .instance<Int>(StringDecoder.decode(27123)),
        )
    }
}
