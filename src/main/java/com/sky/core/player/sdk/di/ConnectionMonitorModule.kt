/*
 * Registers three untagged Kodein bindings on the DI.Builder it is applied to. Timer and
 * NetworkRequest get Provider bindings, which run their factory on every lookup.
 * ConnectivityManager gets a Singleton binding, which creates one instance per scope and reuses
 * it. The object is itself a (DI.Builder) -> Unit, so it can be passed wherever a module body is
 * expected. Each binding builds its type token twice, once as the key and once as the created
 * type, and both must name the same class.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.net.ConnectivityManager
import android.net.NetworkRequest
import java.util.Timer
import org.kodein.di.DI
import org.kodein.di.bindings.Provider
import org.kodein.di.bindings.Singleton
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.TypeReference
import org.kodein.type.typeToken

internal object ConnectionMonitorModule : (DI.Builder) -> Unit {
    /**
     * Adds the bindings to the builder passed in on each call; the object keeps no builder of its
     * own.
     */
    override fun invoke(builder: DI.Builder) {
        bindConnectionMonitor(builder)
    }

    /**
     * 绑定网络连接监控所需的依赖
     */
    private fun bindConnectionMonitor(builder: DI.Builder) {
        // The anonymous TypeReference subclass yields a generic supertype, which is wrapped in a
        // JVMTypeToken and paired with the raw class. The key therefore keeps full type
        // information. The first null leaves the binding untagged and the second leaves the
        // override flag unset.
        builder.Bind(
            GenericJVMTypeTokenDelegate(
                typeToken(
                    object :
                        TypeReference<Timer>() {}.superType,
                ) as JVMTypeToken<Timer>,
                Timer::class.java,
            ),
            null,
            null
        ).with(
            Provider(
                builder.contextType,
                GenericJVMTypeTokenDelegate(
                    typeToken(
                        object :
                            TypeReference<Timer>() {}.superType,
                    ) as JVMTypeToken<Timer>,
                    Timer::class.java,
                ),
                TimerFactory
            )
        )

        // Same pattern as Timer: a Provider with NetworkRequestFactory, so each lookup of
        // NetworkRequest gets a fresh instance.
        builder.Bind(
            GenericJVMTypeTokenDelegate(
                typeToken(
                    object :
                        TypeReference<NetworkRequest>() {}.superType,
                ) as JVMTypeToken<NetworkRequest>,
                NetworkRequest::class.java,
            ),
            null,
            null
        ).with(
            Provider(
                builder.contextType,
                GenericJVMTypeTokenDelegate(
                    typeToken(
                        object :
                            TypeReference<NetworkRequest>() {}
                                .superType,
                    ) as JVMTypeToken<NetworkRequest>,
                    NetworkRequest::class.java,
                ),
                NetworkRequestFactory
            )
        )

        // A Singleton tied to builder.scope and the builder's context type. Null keeps the default
        // reference maker and true requests synchronized creation, so concurrent first lookups do
        // not run ConnectivityManagerFactory twice in one scope.
        builder.Bind(
            GenericJVMTypeTokenDelegate(
                typeToken(
                    object :
                        TypeReference<ConnectivityManager>() {}
                            .superType,
                ) as JVMTypeToken<ConnectivityManager>,
                ConnectivityManager::class.java,
            ),
            null,
            null
        ).with(
            Singleton(
                builder.scope,
                builder.contextType,
                builder.explicitContext,
                GenericJVMTypeTokenDelegate(
                    typeToken(
                        object :
                            TypeReference<ConnectivityManager>() {}
                                .superType,
                    ) as JVMTypeToken<ConnectivityManager>,
                    ConnectivityManager::class.java,
                ),
                null,
                true,
                ConnectivityManagerFactory
            )
        )
    }
}
