package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.AppBrand
import org.kodein.type.n_2

/**
 * Separate class for AppBrand, passed inside the singleton's own definition.
 */
class DrmConfigTypeTokenAlt: n_2<AppBrand>()
