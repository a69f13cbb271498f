package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.util.ThreadScope
import org.kodein.type.n_2

/** Kodein type token for [ThreadScope]. */
class ThreadScopeTypeToken: n_2<ThreadScope>()
