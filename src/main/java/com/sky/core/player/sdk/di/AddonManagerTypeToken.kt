/*
 * Captures AddonManager as the superclass type argument for use as a container key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.addon.AddonManager
import org.kodein.type.TypeReference

internal class AddonManagerTypeToken : TypeReference<AddonManager>()
