/*
 * Kodein type reference for String, matching the other String tokens.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

class StringOptionTypeToken : TypeReference<String>()
