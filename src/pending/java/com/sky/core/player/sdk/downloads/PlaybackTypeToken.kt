package com.sky.core.player.sdk.downloads

import kotlinx.coroutines.P_2
import org.kodein.type.n_2

/** Kodein type token for [P_2]. */
class PlaybackTypeToken : n_2<P_2>()
