package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.SdkVersionChecker
import org.kodein.type.n_2

/**
 * Records SdkVersionChecker as the supertype argument, kept past erasure.
 */
class DrmUtilTypeToken: n_2<SdkVersionChecker>()
