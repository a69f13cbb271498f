/*
 * Accepts a string only if URL parses it and trimming leaves it unchanged.
 */
package com.sky.core.player.addon.common.internal.util

import java.net.MalformedURLException
import java.net.URL

internal fun isValidUrl(url: String?): Boolean = url != null && try {
    URL(url)
    url.trim().length == url.length
} catch (e: MalformedURLException) {
    false
}
