/*
 * Public singleton entry point that forwards sdkName, initialize and initializeResettable to a
 * DefaultRegisteredSDK built with a MediaDrm-based device id provider. Its factory creates a
 * CoreInjectorImpl for each setup call and stores that injector's DI container in KodeinHolder,
 * leaving the holder pointing at the container it built most recently.
 */
package com.sky.core.player.sdk.core

import android.content.Context
import androidx.annotation.MainThread
import com.sky.core.player.sdk.data.PlayerConfiguration2 as PlayerConfiguration
import com.sky.core.player.sdk.di.CoreInjector
import com.sky.core.player.sdk.di.CoreInjectorImpl
import com.sky.core.player.sdk.ovpService.OvpServiceRegistry
import com.sky.core.player.sdk.util.MediaDrmDeviceIdProvider
import strings.StringDecoder

public object PlayerSdk : RegisteredSDK {

    @JvmField
    public val NAME: String? = null

    init {
        // Initializes the string fields of this object
        StringDecoder.initFields(PlayerSdk::class.java, 963)
    }

    /**
     * Declared after init, so StringDecoder runs before the delegate is built; Kotlin runs object
     * property initializers and init blocks in source order.
     */
    private val sdkDelegate: DefaultRegisteredSDK =
        DefaultRegisteredSDK(
            factory = SdkFactoryFunction,
            uniqueDeviceIdProvider = MediaDrmDeviceIdProvider(),
        )

    /**
     * Has no body; calling it only forces the object to load, which runs the init block and builds
     * the delegate.
     */
    @JvmStatic
    public fun preload() {
    }

    override val sdkName: String
        get() = sdkDelegate.sdkName

    @MainThread
    override suspend fun initialize(
        applicationContext: Context,
        configuration: PlayerConfiguration,
        videoPlatformIntegrationFactory: OvpServiceRegistry,
    ): Result<RegisteredControllerSDK> =
        sdkDelegate.initialize(
            applicationContext = applicationContext,
            configuration = configuration,
            videoPlatformIntegrationFactory = videoPlatformIntegrationFactory,
        )

    @MainThread
    override suspend fun initializeResettable(
        applicationContext: Context,
        configuration: PlayerConfiguration,
    ): Result<EngineSDK> =
        sdkDelegate.initializeResettable(
            applicationContext = applicationContext,
            configuration = configuration,
        )

    private object SdkFactoryFunction : (Context, Lazy<String>) -> CoreInjector {
        override fun invoke(
            applicationContext: Context,
            uniqueDeviceIdLazy: Lazy<String>,
        ): CoreInjector {
            val coreSdkComponent =
                CoreInjectorImpl(
                    context = applicationContext,
                    lazyUniqueDeviceId = uniqueDeviceIdLazy,
                ).also { KodeinHolder.kodein = it.di }
            return coreSdkComponent
        }
    }
}
