/*
 * Captures CoreInjectorImpl as a TypeReference type argument for Kodein lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference

class CoreInjectorImplTypeToken: TypeReference<CoreInjectorImpl>()
