/*
 * Kodein type token exposing AuthService through TypeReference superType for DI lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import auth.AuthService
import org.kodein.type.TypeReference

internal class ConfigTypeToken : TypeReference<AuthService>()
