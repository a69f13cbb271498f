/*
 * Captures Boolean as a type key; tags separate distinct Boolean bindings.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference

internal class BooleanTypeToken : TypeReference<Boolean>()
