/*
 * A TypeReference subclass that captures the nested type D_2.a_2 as a generic token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import okhttp3.D_2
import org.kodein.type.TypeReference

class OkHttpBuilderTypeToken : TypeReference<D_2.a_2>()
