package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.util.UrlUtil
import org.kodein.type.n_2

/** Kodein type token for [UrlUtil]. */
class UrlUtilTypeToken: n_2<UrlUtil>()
