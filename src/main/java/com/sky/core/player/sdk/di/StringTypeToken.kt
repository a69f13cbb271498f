/*
 * Captures a plain String as a key; tagging distinguishes String bindings.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference

internal class StringTypeToken : TypeReference<String>()
