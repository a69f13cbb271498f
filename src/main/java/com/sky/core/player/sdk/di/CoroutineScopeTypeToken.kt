@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference

/**
 * Runtime Kodein key for CoroutineScope; lookups pass a tag to choose the instance.
 */
internal class CoroutineScopeTypeToken : TypeReference<CoroutineScope>()
