/*
 * Kodein type token for Any, usable as a binding or lookup key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

internal object ObjectTypeToken : TypeReference<Any>()
