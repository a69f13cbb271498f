/*
 * Builds MediaDrmCapabilities from an untagged MediaDrm and a tagged SdkVersionChecker, looking
 * both up in the container each time it runs. DrmMainModule binds it through a Provider, so every
 * retrieval repeats both lookups and returns a new MediaDrmCapabilities object.
 */
package com.sky.core.player.sdk.di

import android.media.MediaDrm
import com.sky.core.player.sdk.util.MediaDrmCapabilities
import com.sky.core.player.sdk.util.SdkVersionChecker
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic

internal class DrmHelperBinding : Function1<NoArgBindingDI<*>, MediaDrmCapabilities> {
    companion object {
        val instance = DrmHelperBinding()
    }

    override fun invoke(
        context: NoArgBindingDI<*>
    ): MediaDrmCapabilities {
        val deps = context.directDI

        val mediaDrm = deps.Instance(
            generic<MediaDrm>(),
            null
        )

        val sdkChecker = deps.Instance(
            generic<SdkVersionChecker>(),
            cl.i_2.a(13779)
        )

        return MediaDrmCapabilities(
            mediaDrm = mediaDrm,
            sdkChecker = sdkChecker
        )
    }
}
