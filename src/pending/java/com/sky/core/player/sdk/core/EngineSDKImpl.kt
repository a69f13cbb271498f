package com.sky.core.player.sdk.core

import org.kodein.di.g_2

internal class EngineSDKImpl(di: g_2) : BaseRegisteredSDK(di), EngineSDK {

    /**
     * Built once, from the same container given to BaseRegisteredSDK.
     */
    override val playerEngineSDK: PlayerEngineSDK = PlayerEngineSDKImpl(di)
}
