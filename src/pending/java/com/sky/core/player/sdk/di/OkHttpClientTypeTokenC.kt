@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import okhttp3.D_2
import org.kodein.type.TypeReference

/**
 * Another class pinning D_2, distinct from the two other D_2 classes.
 */
class OkHttpClientTypeTokenC : TypeReference<D_2>()
