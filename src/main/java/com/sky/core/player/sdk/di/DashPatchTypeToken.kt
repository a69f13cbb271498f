/*
 * Kodein type reference capturing ManifestPatcher as its type argument; the Int constructor
 * delegates to the default one.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.comcast.helio.source.dash.patch.ManifestPatcher
import org.kodein.type.TypeReference

class DashPatchTypeToken() : TypeReference<ManifestPatcher>() {
    constructor(i: Int) : this()
}
