@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.util.UrlUtil
import org.kodein.type.TypeReference

/** Kodein type token for [UrlUtil]. */
class UrlUtilTypeToken: TypeReference<UrlUtil>()
