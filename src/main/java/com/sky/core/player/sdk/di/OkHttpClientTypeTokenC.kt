@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import okhttp3.OkHttpClient
import org.kodein.type.TypeReference

/**
 * Another class pinning OkHttpClient, distinct from the two other OkHttpClient classes.
 */
class OkHttpClientTypeTokenC : TypeReference<OkHttpClient>()
