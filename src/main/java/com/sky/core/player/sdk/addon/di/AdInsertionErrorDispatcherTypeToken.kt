/*
 * Kodein type reference that keeps the full AdInsertionErrorDispatcherImpl type, for use as a
 * typed binding or lookup key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcherImpl
import org.kodein.type.TypeReference

class AdInsertionErrorDispatcherTypeToken : TypeReference<AdInsertionErrorDispatcherImpl>()
