/*
 * A second AppBrand type token, carrying the same type argument as DrmConfigTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.AppBrand
import org.kodein.type.TypeReference

class DrmConfigTypeTokenAlt: TypeReference<AppBrand>()
