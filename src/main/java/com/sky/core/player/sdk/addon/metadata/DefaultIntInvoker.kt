/*
 * Function with no captured state that passes its input to updater.withContentStarted and returns
 * the result; the companion exposes one shared instance.
 */
package com.sky.core.player.sdk.addon.metadata

import kotlin.jvm.internal.Lambda

internal class DefaultIntInvoker : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withContentStarted(input)
    }

    companion object {
        @JvmField
        val Instance = DefaultIntInvoker()
    }
}
