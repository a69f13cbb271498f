@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import okhttp3.D_2
import org.kodein.type.TypeReference

/**
 * Anonymous-style subclass preserves the D_2 type argument for lookup keys.
 */
internal class HttpClientTypeToken : TypeReference<D_2>()
