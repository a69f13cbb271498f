@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.content.Context
import org.kodein.type.TypeReference

/**
 * Same key type as ApplicationContextTypeToken: both stand for Context.
 */
internal class ContextTypeToken : TypeReference<Context>()
