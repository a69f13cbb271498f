@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.content.Context
import org.kodein.type.TypeReference

/**
 * A TypeReference subclass that keeps Android Context as a type token.
 */
internal class ContextTypeToken : TypeReference<Context>()
