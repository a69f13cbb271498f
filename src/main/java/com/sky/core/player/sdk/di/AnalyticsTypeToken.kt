/*
 * Kodein type reference that records ScteSignalManager as its type argument; both constructors
 * give the same token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import org.kodein.type.TypeReference
import player.scte.ScteSignalManager

class AnalyticsTypeToken() : TypeReference<ScteSignalManager>() {
    constructor(i: Int) : this()
}
