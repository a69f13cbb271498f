@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixMainAssetAdRepositoryImpl
import org.kodein.type.TypeReference

/**
 * Keeps the full RalneTixMainAssetAdRepositoryImpl type at runtime as a Kodein key.
 */
internal object AnalyticsTrackingTypeToken : TypeReference<RalneTixMainAssetAdRepositoryImpl>()
