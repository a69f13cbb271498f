/*
 * Type token for AppBrand, usable as a Kodein binding or lookup key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.AppBrand
import org.kodein.type.TypeReference

class DrmConfigTypeToken: TypeReference<AppBrand>()
