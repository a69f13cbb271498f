/*
 * Captures CoroutineScope as a Kodein TypeReference, the same type that CoroutineTypeToken
 * captures.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference

internal class CoroutineAltTypeToken : TypeReference<CoroutineScope>()
