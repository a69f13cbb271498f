package com.sky.core.player.sdk.playerEngine.playerBase

import kotlinx.coroutines.channels.J_2
import org.kodein.type.TypeReference

/**
 * The out projection is part of the captured type, so a binding must declare it too.
 */
class JobTypeToken : TypeReference<J_2<out Unit>>()
