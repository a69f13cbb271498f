/*
 * A TypeReference subclass that captures Context as a full generic type for injector lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.content.Context
import org.kodein.type.TypeReference

class ContextTypeToken2 : TypeReference<Context>()
