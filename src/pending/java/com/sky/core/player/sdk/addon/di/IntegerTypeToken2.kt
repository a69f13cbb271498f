package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

/**
 * Captures Int as a Kodein type key through the TypeReference superclass.
 */
class IntegerTypeToken2 : TypeReference<Int>()
