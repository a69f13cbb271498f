@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import kotlinx.coroutines.channels.TickerMode
import org.kodein.type.TypeReference

/**
 * 泛型类型 类的定义
 */
internal class ChannelTypeToken : TypeReference<TickerMode>()
