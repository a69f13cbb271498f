package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.util.MediaDrmCapabilities
import kotlin.jvm.functions.Function1
import org.kodein.di.bindings.G_2
import org.kodein.di.bindings.s_2
import org.kodein.di.f_2
import org.kodein.type.d_2
import org.kodein.type.h

/**
 * Registers three DRM bindings; the string value comes from lazyString supplied by the caller.
 */
internal class DrmMainModule(
    private val lazyString: Lazy<String>
) : Function1<f_2.b_2, Unit> {
    override operator fun invoke(builder: f_2.b_2) = builder.registerDrmModule()

    /**
     * Each j key token and its inner token must name the same type, for example String with
     * String. The two singletons carry tag strings, and the provider is untagged. The AppBrand
     * binding needs PlayerConfiguration2 bound elsewhere, and the provider needs MediaDrm and
     * SdkVersionChecker.
     */
    private fun f_2.b_2.registerDrmModule() {
        // singleton binding for the lazily computed string
        j(
            d_2(h(StringTypeToken().superType), String::class.java),
            cl.i_2.a(498),
            null
        ).a(
            G_2(
                c(),
                a(),
                v(),
                d_2(h(StringTypeTokenAlt().superType), String::class.java),
                null,
                true,
                StringValueBinding(lazyString)
            )
        )

        // singleton binding for the app brand
        j(
            d_2(h(DrmConfigTypeToken().superType), AppBrand::class.java),
            cl.i_2.a(499),
            null
        ).a(
            G_2(
                c(),
                a(),
                v(),
                d_2(h(DrmConfigTypeTokenAlt().superType), AppBrand::class.java),
                null,
                true,
                DrmDataBinding.instance
            )
        )

        // provider binding, a new instance on each retrieval
        j(
            d_2(h(DrmHelperTypeToken().superType), MediaDrmCapabilities::class.java),
            null,
            null
        ).a(
            s_2(
                a(),
                d_2(
                    h(DrmHelperTypeTokenAlt().superType),
                    MediaDrmCapabilities::class.java
                ),
                DrmHelperBinding.instance
            )
        )
    }
}
