/*
 * Kodein type token for the AddonErrorDispatcher interface, keyed apart from the
 * implementation-type token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import org.kodein.type.TypeReference

internal class ErrorDispatcherTypeToken : TypeReference<AddonErrorDispatcher>()
