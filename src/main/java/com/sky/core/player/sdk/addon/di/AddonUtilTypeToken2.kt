/*
 * Kodein type token exposing UrlUtil through TypeReference superType for DI lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.util.UrlUtil
import org.kodein.type.TypeReference

    class AddonUtilTypeToken2 : TypeReference<UrlUtil>()
