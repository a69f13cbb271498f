package com.sky.core.player.sdk.di

import kotlinx.coroutines.channels.J_2
import org.kodein.type.TypeReference

/**
 * The same type as ReceiveChannelTypeToken, so a lookup matches either token.
 */
internal class ReceiveChannelAltTypeToken : TypeReference<J_2<out Unit>>()
