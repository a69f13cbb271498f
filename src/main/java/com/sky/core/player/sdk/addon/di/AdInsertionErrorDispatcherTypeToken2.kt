/*
 * Kodein type token whose TypeReference subclass exposes AdInsertionErrorDispatcher at runtime
 * through superType, for DI lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import org.kodein.type.TypeReference

    class AdInsertionErrorDispatcherTypeToken2 :TypeReference<AdInsertionErrorDispatcher>()
