/*
 * SDK flavour that adds a player engine factory to CoreSDK2.
 */
package com.sky.core.player.sdk.core

interface EngineSDK : CoreSDK2 {
    val playerEngineSDK: PlayerEngineSDK
}
