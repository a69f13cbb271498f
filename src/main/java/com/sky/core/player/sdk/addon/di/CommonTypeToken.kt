/*
 * Kodein type token exposing DateHolder through TypeReference superType for DI lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.DateHolder
import org.kodein.type.TypeReference

    class CommonTypeToken : TypeReference<DateHolder>()
