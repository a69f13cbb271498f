@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference

/**
 * Subclassing TypeReference keeps String in superType despite JVM type erasure.
 */
internal class StringTypeToken : TypeReference<String>()
