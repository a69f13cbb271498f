/*
 * Another Kodein type token for String, of the same type as StringTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

    class StringTypeTokenAlt : TypeReference<String>()
