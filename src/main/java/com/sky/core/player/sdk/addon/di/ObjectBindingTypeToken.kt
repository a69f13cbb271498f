/*
 * A type token for Any, so its binding matches by the top type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

class ObjectBindingTypeToken : TypeReference<Any>()
