package com.sky.core.player.sdk.di

import kotlinx.coroutines.P_2
import org.kodein.type.TypeReference

/**
 * Records P_2 in the supertype; DownloadServiceBinding reads it back through superType.
 */
class DownloadServiceTypeToken: TypeReference<P_2>()
