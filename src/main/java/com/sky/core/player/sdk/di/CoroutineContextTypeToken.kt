@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference

/**
 * 为依赖注入框架提供类型信息的工具类
 */
internal class CoroutineContextTypeToken : TypeReference<CoroutineScope>()
