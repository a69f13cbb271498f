/*
 * Kodein type reference for AnalyticsVendor, the argument type that MapLookupBinding accepts.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import app.playback.AnalyticsVendor
import org.kodein.type.TypeReference

class ErrorKeyTypeToken : TypeReference<AnalyticsVendor>()
