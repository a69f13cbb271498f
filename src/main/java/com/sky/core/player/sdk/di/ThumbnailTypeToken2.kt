/*
 * Kodein type reference capturing ThumbnailProvider; the Int constructor calls the no-argument
 * constructor, so both give the same token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.thumbnails.ThumbnailProvider
import org.kodein.type.TypeReference

class ThumbnailTypeToken2() : TypeReference<ThumbnailProvider>() {
    constructor(i: Int) : this()
}
