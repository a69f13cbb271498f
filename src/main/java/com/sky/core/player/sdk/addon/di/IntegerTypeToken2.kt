/*
 * Kodein type reference for Int, used as a typed binding key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

class IntegerTypeToken2 : TypeReference<Int>()
