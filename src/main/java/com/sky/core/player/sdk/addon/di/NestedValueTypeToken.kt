/*
 * Kodein type reference for AppConfiguration.BrandTenant, the same type that LogLevelTypeToken
 * denotes.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import appconfig.AppConfiguration
import org.kodein.type.TypeReference

class NestedValueTypeToken : TypeReference<AppConfiguration.BrandTenant>()
