package com.sky.core.player.sdk.util

import androidx.media3.common.util.Util

object LanguageUtil {
    /**
     * Two language tags name the same language when their normalised primary subtags match, so
     * "en", "eng" and "en-GB" are one language.
     */
    fun isSameLanguage(first: String, second: String): Boolean {
        val a = Util.normalizeLanguageCode(first) ?: return false
        val b = Util.normalizeLanguageCode(second) ?: return false
        return a.substringBefore('-').equals(b.substringBefore('-'), ignoreCase = true)
    }
}
