/*
 * Supplies the OkHttpClient for a Kodein binding. invoke resolves the untagged
 * PlayerConfiguration2 from the injector's direct DI and returns that configuration's client when
 * it is set. Otherwise it falls back to the client held through CoreInjectorImpl, creating and
 * storing a new one when none is held.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerConfiguration2
import okhttp3.OkHttpClient
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.direct
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.TypeReference
import org.kodein.type.typeToken
import org.kodein.type.generic

/**
 * 为Kodein-DI框架提供所需的依赖绑定的配置类
 */
internal class ScopedDataHolderBinding(
    private val injector: CoreInjectorImpl,
) : (NoArgBindingDI<Any>) -> OkHttpClient {
    /**
     * 提供OkHttpClient实例
     */
    override fun invoke(di: NoArgBindingDI<Any>): OkHttpClient {
        /**
         * 从播放器配置中获取OkHttpClient
         */
        val playerConfiguration2: PlayerConfiguration2 = injector.direct.directDI.Instance(
            /* type = */
            generic<PlayerConfiguration2>(),
            /* tag = */
            null
        )
        // A client set on the configuration wins on every call, ahead of any client stored on the
        // injector.
        var okHttpClient = playerConfiguration2.okHttpClient

        // 配置未提供时，使用缓存的或新建的OkHttpClient
        if (okHttpClient == null) {
            // With no stored client, a new default OkHttpClient is built and passed to
            // setHttpClient before it is returned.
            okHttpClient = CoreInjectorImpl.getHttpClient(injector)
                ?: OkHttpClient().also { okHttpClient ->
                    CoreInjectorImpl.setHttpClient(
                        injector,
                        okHttpClient = okHttpClient
                    )
                }
        }

        return okHttpClient
    }
}
