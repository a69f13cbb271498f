@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import okhttp3.OkHttpClient
import org.kodein.type.TypeReference

/**
 * One of three classes here pinning OkHttpClient; each is a distinct class with the same argument.
 */
class OkHttpClientTypeToken2 : TypeReference<OkHttpClient>()
