package com.sky.core.player.sdk.di

import android.content.Context
import java.io.File
import org.kodein.di.bindings.o_2
import org.kodein.type.d_2
import org.kodein.type.n_2
import org.kodein.type.q_2
import strings.StringDecoder

// Provides the cache directory of the bound context
internal class CacheDirProvider : (o_2<*>) -> File {

    override fun invoke(bindings: o_2<*>): File {
        // Looks up a Context by its full generic type plus a decoded string, then reads that
        // context's cache directory on every call.
        val context: Context = bindings.o().x(
            d_2(q_2.h(object : n_2<Context>() {}.superType), Context::class.java),
            StringDecoder.decode(7900)
        )

        return context.cacheDir
    }

    companion object {
        val instance = CacheDirProvider()
    }
}
