package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

/**
 * Captures String, matching the argument type of the logger and dispatcher factories.
 */
class StringTokenTypeToken : TypeReference<String>()
