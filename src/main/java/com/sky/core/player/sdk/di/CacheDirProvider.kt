/*
 * Looks up an Android Context through the binding's direct injector, using the Context type and a
 * tag produced by StringDecoder, then returns that context's cache directory.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.content.Context
import java.io.File
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.TypeReference
import strings.StringDecoder
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import org.kodein.type.generic

// Provides the cache directory of the bound context
internal class CacheDirProvider : (NoArgBindingDI<*>) -> File {

    override fun invoke(bindings: NoArgBindingDI<*>): File {
        // This lookup runs again on every call, so a Context must already be bound under that tag.
        val context: Context = bindings.directDI.Instance(
            generic<Context>(),
            StringDecoder.decode(7900)
        )

        return context.cacheDir
    }

    companion object {
        val instance = CacheDirProvider()
    }
}
