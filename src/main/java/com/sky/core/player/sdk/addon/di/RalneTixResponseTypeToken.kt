@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.ralneTix.DefaultRalneTixAdvertServiceFactory
import org.kodein.type.TypeReference

/**
 * Keeps the full DefaultRalneTixAdvertServiceFactory type at runtime as a Kodein key.
 */
internal object RalneTixResponseTypeToken : TypeReference<DefaultRalneTixAdvertServiceFactory>()
