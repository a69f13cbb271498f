package com.sky.core.player.sdk.downloads

import android.content.Context
import org.kodein.type.n_2

/** Kodein type token for [Context]. */
class ContextTypeToken : n_2<Context>()
