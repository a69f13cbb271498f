package com.sky.core.player.sdk.di

import kotlinx.coroutines.channels.J_2
import org.kodein.type.TypeReference

/**
 * 用于管理和处理Unit类型的依赖类的类型
 */
internal class ReceiveChannelTypeToken : TypeReference<J_2<out Unit>>()
