package com.sky.core.player.sdk.di

import kotlinx.coroutines.channels.M_2
import org.kodein.type.TypeReference

/**
 * 泛型类型 类的定义
 */
internal class ChannelTypeToken : TypeReference<M_2>()
