/*
 * Kodein type token for Logger2, used by RalneTixAnalyticsProvider's logger lookup, which takes a
 * String argument.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.internal.util.Logger2
import org.kodein.type.TypeReference

    class InternalUtilTypeToken : TypeReference<Logger2>()
