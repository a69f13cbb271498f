/*
 * Kodein type reference for java.util.UUID; both constructors yield the same token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import java.util.UUID
import org.kodein.type.TypeReference

class UuidTypeToken3() : TypeReference<UUID>() {
    constructor(i: Int) : this()
}
