/*
 * Kodein type reference for VmapAnalyticsFactoryImpl, used as a typed key when binding or
 * retrieving it.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.ralneTix.analytics.VmapAnalyticsFactoryImpl
import org.kodein.type.TypeReference

class RalneTixAnalyticsTypeToken2 : TypeReference<VmapAnalyticsFactoryImpl>()
