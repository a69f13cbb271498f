/*
 * Keys the function that takes ten arguments and returns an AddonManager, including every type
 * argument in order. It has the same type argument as AddonManagerCreatorBindingTypeToken, so both
 * classes yield equal type keys. AddonManagerBinding resolves the creator by this same Function10
 * shape.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import auth.AuthService
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import com.sky.core.player.sdk.addon.networkLayer.RequestSender
import org.kodein.type.TypeReference
import app.playback.AdProvider
import app.playback.AnalyticsVendor

internal class AddonManagerCreatorTypeToken : TypeReference<Function10<AddonConfig, AddonFactoryConfiguration, Map<AnalyticsVendor, String>, Map<AdProvider, String>, String?, AddonCallbacks?, RequestSender?, AuthService?, LogLevelConfig?, List<AddonListener>?, AddonManager>>()
