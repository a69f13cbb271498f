package com.sky.core.player.sdk.di

import kotlinx.coroutines.P_2
import org.kodein.type.TypeReference

/**
 * Same key type as CoroutineScopeTypeToken: both stand for P_2.
 */
internal class ScopeProviderTypeToken : TypeReference<P_2>()
