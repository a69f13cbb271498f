@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.di.DI
import org.kodein.type.TypeReference

/**
 * Subclassing keeps the DI type argument in class metadata, where erasure would otherwise drop
 * it.
 */
class DiTokenGeneric: TypeReference<DI>()
