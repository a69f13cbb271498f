/*
 * Kodein factory that looks up a tagged CoroutineScope in the calling container each time it is
 * invoked. It wraps that scope in a new DownloadEventManagerImpl.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.downloads.DownloadEventManagerImpl
import kotlinx.coroutines.CoroutineScope
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic

/**
 * Builds a DownloadEventManagerImpl around a CoroutineScope taken from the container.
 */
internal class DownloadServiceBinding: Function1<NoArgBindingDI<*>, DownloadEventManagerImpl> {

    companion object {
        /**
         * The class holds no state, so this one shared instance serves every binding that uses it.
         */
        val instance = DownloadServiceBinding()
    }
    override fun invoke(
        context: NoArgBindingDI<*>

    ): DownloadEventManagerImpl {
        val deps = context.directDI

        val scope = deps.Instance(
            generic<CoroutineScope>(),
            cl.i_2.a(6706)
        )

        return DownloadEventManagerImpl(coroutineScope = scope)
    }
}
