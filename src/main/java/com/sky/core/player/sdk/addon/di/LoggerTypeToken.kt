/*
 * Kodein type reference for AppConfiguration; ValueTypeToken denotes the same type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import appconfig.AppConfiguration
import org.kodein.type.TypeReference

class LoggerTypeToken : TypeReference<AppConfiguration>()
