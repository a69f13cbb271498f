package com.sky.core.player.sdk.addon.di

import appconfig.AppConfiguration
import org.kodein.type.TypeReference

/**
 * Captures AppConfiguration, the same type ValueTypeToken captures.
 */
class LoggerTypeToken : TypeReference<AppConfiguration>()
