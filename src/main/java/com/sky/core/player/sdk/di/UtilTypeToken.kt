/*
 * Kodein type reference for NetworkTypeProvider; the Int constructor delegates to the default and
 * builds the same token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.NetworkTypeProvider
import org.kodein.type.TypeReference

class UtilTypeToken() : TypeReference<NetworkTypeProvider>() {
    constructor(i: Int) : this()
}
