/*
 * Kodein type reference capturing MediaDrmProvider as its type argument; both constructors give
 * the same token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import app.player.MediaDrmProvider
import org.kodein.type.TypeReference

class ConfigTypeToken2() : TypeReference<MediaDrmProvider>() {
    constructor(i: Int) : this()
}
