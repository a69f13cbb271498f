@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import okhttp3.D_2
import org.kodein.type.TypeReference

/**
 * One of three classes here pinning D_2; each is a distinct class with the same argument.
 */
class OkHttpClientTypeToken2 : TypeReference<D_2>()
