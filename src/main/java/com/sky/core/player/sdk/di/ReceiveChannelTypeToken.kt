@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import kotlinx.coroutines.channels.ReceiveChannel
import org.kodein.type.TypeReference

/**
 * 用于管理和处理Unit类型的依赖类的类型
 */
internal class ReceiveChannelTypeToken : TypeReference<ReceiveChannel<out Unit>>()
