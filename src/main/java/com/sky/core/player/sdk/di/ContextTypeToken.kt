@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.content.Context
import org.kodein.type.TypeReference

/**
 * Captures android Context as the generic type for container lookups.
 * A TypeReference subclass that keeps Android Context as a type token.
 * Same key type as ApplicationContextTypeToken: both stand for Context.
 */
internal class ContextTypeToken : TypeReference<Context>()
