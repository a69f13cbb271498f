/*
 * Kodein type token for the concrete AddonErrorDispatcherImpl, a key kept apart from the
 * AddonErrorDispatcher interface token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.AddonErrorDispatcherImpl
import org.kodein.type.TypeReference

internal class ErrorDispatcherImplTypeToken: TypeReference<AddonErrorDispatcherImpl>()
