/*
 * Runtime Kodein key for OkHttpClient.Builder; OkHttpBuilderTypeToken carries the same type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import okhttp3.OkHttpClient
import org.kodein.type.TypeReference

internal class OkHttpBuilderBindingToken : TypeReference<OkHttpClient.Builder>()
