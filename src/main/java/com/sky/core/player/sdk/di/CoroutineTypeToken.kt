@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference

/**
 * 泛型类型 类的申明
 */
internal class CoroutineTypeToken : TypeReference<CoroutineScope>()
