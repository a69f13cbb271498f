/*
 * Kodein type reference for AdProvider, used as a typed binding key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import app.playback.AdProvider
import org.kodein.type.TypeReference

class ResultTypeToken : TypeReference<AdProvider>()
