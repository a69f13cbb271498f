/*
 * Engine flavour that hands one DI container to the base and the engine factory.
 */
package com.sky.core.player.sdk.core

import org.kodein.di.DI

internal class EngineSDKImpl(di: DI) : BaseRegisteredSDK(di), EngineSDK {

    override val playerEngineSDK: PlayerEngineSDK = PlayerEngineSDKImpl(di)
}
