/*
 * Base for registered SDKs whose sdkComponent is a DrmResettable built on first access and then
 * reused.
 */
package com.sky.core.player.sdk.core

import app.player.MediaDrmProvider
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

internal abstract class BaseRegisteredSDK(di: DI) : CoreSDK2 {
    override val uniqueDeviceId: String
        get() = PlayerSdk.sdkName

    override val sdkComponent: Resettable
        get() = componentLazy.value

    /**
     * MediaDrmProvider is resolved from DI only on first read; Kotlin's default lazy is
     * synchronized, so one instance results.
     */
    private val componentLazy = lazy(DrmLazyInitializer(di))

    private class DrmLazyInitializer(
        private val di: DI,
    ) : () -> DrmResettable {
        override fun invoke(): DrmResettable =
            DrmResettable(
                di
                    .direct
                    .instance<MediaDrmProvider>(),
            )
    }
}
