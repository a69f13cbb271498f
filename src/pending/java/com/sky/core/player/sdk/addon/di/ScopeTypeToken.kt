/*
 * A runtime type token whose argument is K0_2, made by subclassing TypeReference.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import kotlinx.coroutines.K0_2
import org.kodein.type.TypeReference

class ScopeTypeToken : TypeReference<K0_2>()
