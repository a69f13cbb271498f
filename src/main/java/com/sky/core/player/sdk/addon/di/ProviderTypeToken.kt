/*
 * Kodein type reference for AuthService, used as a typed binding key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import auth.AuthService
import org.kodein.type.TypeReference

class ProviderTypeToken : TypeReference<AuthService>()
