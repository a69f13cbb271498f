package com.sky.core.player.sdk.di

import org.kodein.type.n_2

/**
 * Separate class for String, passed inside the singleton's own definition.
 */
class StringTypeTokenAlt: n_2<String>()
