/*
 * Kodein type token capturing ThumbnailRequest at runtime, with visibility checks suppressed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.thumbnails.ThumbnailRequest
import org.kodein.type.TypeReference

class ThumbnailsTypeToken : TypeReference<ThumbnailRequest>()
