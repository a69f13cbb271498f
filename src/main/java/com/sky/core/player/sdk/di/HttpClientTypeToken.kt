@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import okhttp3.OkHttpClient
import org.kodein.type.TypeReference

/**
 * Anonymous-style subclass preserves the OkHttpClient type argument for lookup keys.
 */
internal class HttpClientTypeToken : TypeReference<OkHttpClient>()
