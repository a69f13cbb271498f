/*
 * Captures AuthService as its type argument, giving the same key as other AuthService lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import auth.AuthService
import org.kodein.type.TypeReference

internal class LoggerTypeToken : TypeReference<AuthService>()
