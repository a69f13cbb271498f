package com.sky.core.player.sdk.di

import android.media.MediaDrm
import com.sky.core.player.sdk.util.MediaDrmCapabilities
import com.sky.core.player.sdk.util.SdkVersionChecker
import kotlin.jvm.functions.Function1
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.h

/**
 * Builds MediaDrmCapabilities from a MediaDrm and an SdkVersionChecker, both from the container.
 */
internal class DrmHelperBinding : Function1<NoArgBindingDI<out Any>, MediaDrmCapabilities> {
    companion object {
        val instance = DrmHelperBinding()
    }

    override fun invoke(
        context: NoArgBindingDI<out Any>
    ): MediaDrmCapabilities {
        val deps = context.directDI

        // Looked up with a null tag, while the SdkVersionChecker below needs a tag string.
        val mediaDrm = deps.x(
            d_2(h(MediaDrmTypeToken().superType), MediaDrm::class.java),
            null
        )

        val sdkChecker = deps.x(
            d_2(h(DrmUtilTypeToken().superType), SdkVersionChecker::class.java),
            cl.i_2.a(13779)
        )

        // Both lookups run before construction, so either missing dependency stops it here.
        return MediaDrmCapabilities(
            drmUuid = mediaDrm,
            sdkVersionChecker = sdkChecker
        )
    }
}
