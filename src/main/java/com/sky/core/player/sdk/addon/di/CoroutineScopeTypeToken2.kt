/*
 * A runtime type token for CoroutineScope, made by subclassing TypeReference.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference

class CoroutineScopeTypeToken2 : TypeReference<CoroutineScope>()
