package com.sky.core.player.sdk.downloads

import org.kodein.type.n_2

/** Kodein type token for [DownloadUtil]. */
class ScopeTypeToken : n_2<DownloadUtil>()
