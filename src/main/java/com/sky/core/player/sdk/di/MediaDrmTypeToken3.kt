/*
 * Kodein type reference for android.media.MediaDrm; both constructors produce an identical token
 * for bindings.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.media.MediaDrm
import org.kodein.type.TypeReference

class MediaDrmTypeToken3() : TypeReference<MediaDrm>() {
    constructor(i: Int) : this()
}
