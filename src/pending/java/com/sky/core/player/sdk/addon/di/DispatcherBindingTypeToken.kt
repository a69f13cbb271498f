package com.sky.core.player.sdk.addon.di

import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference

/**
 * Another CoroutineScope token, identical by type to the other two.
 */
class DispatcherBindingTypeToken : TypeReference<CoroutineScope>()
