@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference

/**
 * Same key type as CoroutineScopeTypeToken: both stand for CoroutineScope.
 */
internal class ScopeProviderTypeToken : TypeReference<CoroutineScope>()
