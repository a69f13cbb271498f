package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

/**
 * Another String capture; the token class itself does not change the resulting type.
 */
class StringTypeToken3 : TypeReference<String>()
