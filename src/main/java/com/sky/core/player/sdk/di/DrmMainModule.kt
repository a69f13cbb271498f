/*
 * Kodein module that registers three DRM bindings on a DI.Builder. It binds a tagged String
 * singleton fed from the constructor's lazy value, a tagged AppBrand singleton built by
 * DrmDataBinding, and an untagged MediaDrmCapabilities provider built by DrmHelperBinding. The
 * AppBrand singleton needs a PlayerConfiguration2 binding in the same container. The provider
 * needs MediaDrm and SdkVersionChecker bindings, and these are resolved only when the bindings are
 * retrieved, not at registration.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.util.MediaDrmCapabilities
import org.kodein.di.bindings.Singleton
import org.kodein.di.bindings.Provider
import org.kodein.di.DI
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import org.kodein.type.generic

/**
 * lazyString is not evaluated here; StringValueBinding reads it only when the String singleton is
 * first retrieved.
 */
internal class DrmMainModule(
    private val lazyString: Lazy<String>
) : (DI.Builder) -> Unit {
    /**
     * Delegating to the extension makes the builder the receiver, so the scope, contextType and
     * explicitContext in each Singleton and Provider call come from the builder.
     */
    override operator fun invoke(builder: DI.Builder) = builder.registerDrmModule()

    private fun DI.Builder.registerDrmModule() {
        // singleton binding for the lazily computed string
        Bind(
            generic<String>(),
            cl.i_2.a(498),
            null
        ).with(
            Singleton(
                scope,
                contextType,
                explicitContext,
                generic<String>(),
                null,
                true,
                StringValueBinding(lazyString)
            )
        )

        // singleton binding for the app brand
        Bind(
            generic<AppBrand>(),
            cl.i_2.a(499),
            null
        ).with(
            Singleton(
                scope,
                contextType,
                explicitContext,
                generic<AppBrand>(),
                null,
                true,
                DrmDataBinding.instance
            )
        )

        // provider binding, a new instance on each retrieval
        Bind(
            generic<MediaDrmCapabilities>(),
            null,
            null
        ).with(
            Provider(
                contextType,
                generic<MediaDrmCapabilities>(),
                DrmHelperBinding.instance
            )
        )
    }
}
