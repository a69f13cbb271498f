package com.sky.core.player.sdk.di

import app.id.UuidIdProvider
import org.kodein.type.n_2

/**
 * Pins UuidIdProvider as the supertype argument, so it remains readable at runtime.
 */
class UuidIdProviderTypeToken : n_2<UuidIdProvider>()
