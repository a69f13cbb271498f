/*
 * Adds query parameters to a caller-owned Uri.Builder, which is changed in place and built by the
 * caller afterwards. Each method appends one parameter whose key and value come from
 * StringDecoder, then returns this so calls chain. Calling the same method twice appends the
 * parameter twice, since appending never replaces an existing key.
 */
package com.sky.core.player.sdk.util

import android.net.Uri
import strings.StringDecoder

class UrlOptionsBuilder(
    private val builder: Uri.Builder,
) : UrlOptions {

    override fun enableSecureMode(): UrlOptions {
        builder.appendQueryParameter(
            /* key = */ StringDecoder.decode(11035),
            /* value = */ StringDecoder.decode(11036)
        )
        return this
    }

    override fun enableLowLatency(): UrlOptions {
        builder.appendQueryParameter(
            /* key = */ StringDecoder.decode(11037),
            /* value = */ StringDecoder.decode(11038)
        )
        return this
    }

    override fun setAudioCodecs(audioCodecs: Set<String>): UrlOptions {
        // An empty set adds nothing; setOf("a", "b") becomes one parameter whose value is both
        // codecs joined by the decoded separator, in the set's iteration order.
        if (audioCodecs.isNotEmpty()) {
            builder.appendQueryParameter(
                /* key = */ StringDecoder.decode(11041),
                /* value = */ audioCodecs.joinToString(StringDecoder.decode(11040)),
            )
        }
        return this
    }

    override fun enableOfflineMode(): UrlOptions {
        builder.appendQueryParameter(
            /* key = */ StringDecoder.decode(11042),
            /* value = */ StringDecoder.decode(11043)
        )
        return this
    }

    companion object {
        @JvmField
        val PARAM_KEY_1: String? = null

        @JvmField
        val PARAM_KEY_2: String? = null

        @JvmField
        val PARAM_KEY_3: String? = null

        @JvmField
        val PARAM_KEY_4: String? = null

        @JvmField
        val PARAM_KEY_5: String? = null

        @JvmField
        val PARAM_KEY_6: String? = null

        init {
            // The constants above get their values from StringDecoder.
            StringDecoder.register(UrlOptionsBuilder::class.java, 859)
        }
    }
}
