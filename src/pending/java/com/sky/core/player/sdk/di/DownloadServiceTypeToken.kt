package com.sky.core.player.sdk.di

import kotlinx.coroutines.P_2
import org.kodein.type.n_2

/**
 * Records P_2 in the supertype; DownloadServiceBinding reads it back through superType.
 */
class DownloadServiceTypeToken: n_2<P_2>()
