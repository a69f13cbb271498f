package com.sky.core.player.sdk.di

/**
 * The SDK's injector as CoreSDK, PlayerSdk and DefaultRegisteredSDK hold it: the Kodein container
 * (di) with the player data, the video platform service and the prefetch registry that its
 * bindings read.
 */
interface CoreInjector : CdnCapInstructionsDependencies
