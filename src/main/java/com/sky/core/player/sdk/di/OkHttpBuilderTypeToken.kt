/*
 * Second runtime key for OkHttpClient.Builder, the same type as OkHttpBuilderBindingToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import okhttp3.OkHttpClient
import org.kodein.type.TypeReference

internal class OkHttpBuilderTypeToken : TypeReference<OkHttpClient.Builder>()
