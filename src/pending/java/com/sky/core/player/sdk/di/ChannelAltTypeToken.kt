package com.sky.core.player.sdk.di

import kotlinx.coroutines.channels.M_2
import org.kodein.type.TypeReference

/**
 * The same type as ChannelTypeToken, so lookups match either token.
 */
internal class ChannelAltTypeToken : TypeReference<M_2>()
