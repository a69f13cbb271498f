package com.sky.core.player.sdk.di

import kotlinx.coroutines.P_2
import org.kodein.type.TypeReference

/**
 * Runtime Kodein key for P_2; lookups pass a tag to choose the instance.
 */
internal class CoroutineScopeTypeToken : TypeReference<P_2>()
