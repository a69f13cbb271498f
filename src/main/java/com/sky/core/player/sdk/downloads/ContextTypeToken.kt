@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import android.content.Context
import org.kodein.type.TypeReference

/** Kodein type token for [Context]. */
class ContextTypeToken : TypeReference<Context>()
