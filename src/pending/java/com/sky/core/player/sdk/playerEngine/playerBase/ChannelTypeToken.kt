package com.sky.core.player.sdk.playerEngine.playerBase

import kotlinx.coroutines.channels.M_2
import org.kodein.type.TypeReference

/**
 * The subclass keeps the type argument at runtime, so Kodein can resolve bindings by it.
 */
class ChannelTypeToken : TypeReference<M_2>()
