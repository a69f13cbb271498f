@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference

/**
 * 在依赖注入过程中，使用Kodein-Type库的TypeReference类来处理泛型类型问题
 */
internal class BooleanTypeToken : TypeReference<Boolean>()
