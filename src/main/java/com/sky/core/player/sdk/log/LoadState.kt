package com.sky.core.player.sdk.log

/**
 * Enum class with 2 states: [Loading] and [Loaded]
 */
enum class LoadState { Loading, Loaded }
