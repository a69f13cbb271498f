/*
 * A TypeReference subclass that captures UuidIdProvider as a full generic type for injector
 * lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import app.id.UuidIdProvider
import org.kodein.type.TypeReference

class UuidIdProviderTypeToken : TypeReference<UuidIdProvider>()
