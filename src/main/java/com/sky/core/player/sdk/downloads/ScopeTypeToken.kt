@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import org.kodein.type.TypeReference

/** Kodein type token for [DownloadUtil]. */
class ScopeTypeToken : TypeReference<DownloadUtil>()
