/*
 * Captures Android Context as a runtime Kodein type key by subclassing TypeReference.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.content.Context
import org.kodein.type.TypeReference

internal class ApplicationContextTypeToken : TypeReference<Context>()
