package com.sky.core.player.sdk.di

import kotlinx.coroutines.P_2
import org.kodein.type.TypeReference

/**
 * The same type as CoroutineTypeToken, so lookups match either token.
 */
internal class CoroutineAltTypeToken : TypeReference<P_2>()
