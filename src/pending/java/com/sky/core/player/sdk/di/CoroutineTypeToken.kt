package com.sky.core.player.sdk.di

import kotlinx.coroutines.P_2
import org.kodein.type.TypeReference

/**
 * 泛型类型 类的申明
 */
internal class CoroutineTypeToken : TypeReference<P_2>()
