package com.sky.core.player.sdk.downloads

import kotlinx.coroutines.P_2
import org.kodein.type.TypeReference

/** Kodein type token for [P_2]. */
class PlaybackTypeToken : TypeReference<P_2>()
