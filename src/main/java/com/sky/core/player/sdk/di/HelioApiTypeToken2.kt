/*
 * Kodein type reference capturing HelioVideoEngineBuilder through its generic superclass; both
 * constructors yield the same token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.comcast.helio.api.HelioVideoEngineBuilder
import org.kodein.type.TypeReference

class HelioApiTypeToken2() : TypeReference<HelioVideoEngineBuilder>() {
    constructor(i: Int) : this()
}
