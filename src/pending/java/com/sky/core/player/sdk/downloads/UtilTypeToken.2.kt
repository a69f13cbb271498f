package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.util.UrlOptions
import org.kodein.type.n_2

/** Kodein type token for [UrlOptions]. */
class UtilTypeToken: n_2<UrlOptions>()
