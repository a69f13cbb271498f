/*
 * Captures OkHttpClient as a Kodein TypeReference for type-keyed DI bindings.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import okhttp3.OkHttpClient
import org.kodein.type.TypeReference

internal class OkHttpClientTypeToken : TypeReference<OkHttpClient>()
