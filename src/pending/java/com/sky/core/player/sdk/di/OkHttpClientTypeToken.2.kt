/*
 * Runtime Kodein key for OkHttpClient, the type OkHttpClientBinding assembles.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import okhttp3.OkHttpClient
import org.kodein.type.TypeReference

internal class OkHttpClientTypeToken : TypeReference<OkHttpClient>()
