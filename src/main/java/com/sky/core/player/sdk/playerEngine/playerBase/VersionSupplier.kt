package com.sky.core.player.sdk.playerEngine.playerBase

import captions.CaptionStyle

/**
 * Reads style.source each time it is invoked and appends it after a fixed prefix.
 */
internal class VersionSupplier(val style: CaptionStyle) : () -> String { override fun invoke(): String = StringBuilder(cl.i_2.a(36141)).append(style.source).toString() }
