/*
 * Captures PlaybackIdentity, the argument type AddonManagerBinding takes to build an AddonManager.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlaybackIdentity
import org.kodein.type.TypeReference

internal class SdkOptionsTypeToken : TypeReference<PlaybackIdentity>()
