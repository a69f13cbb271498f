/*
 * Kodein type token for Int, read by the tagged lookup in AddonIntegerProvider.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import org.kodein.type.TypeReference

    class IntegerTypeToken : TypeReference<Int>()
