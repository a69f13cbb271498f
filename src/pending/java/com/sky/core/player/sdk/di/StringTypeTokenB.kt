package com.sky.core.player.sdk.di

import org.kodein.type.n_2

/**
 * Pins String as the supertype argument, so it stays visible at runtime.
 */
class StringTypeTokenB : n_2<String>()
