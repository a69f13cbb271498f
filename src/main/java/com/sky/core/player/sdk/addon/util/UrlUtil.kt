/*
 * Builds a request URL from the URL's own query, an optional raw query string and caller-supplied
 * parameters. buildUrlWithQuery writes three fixed entries and an optional joined codec list into
 * the caller's map, then replaces the whole encoded query. The map keeps those entries after the
 * call.
 */
package com.sky.core.player.sdk.addon.util

import android.net.Uri
import strings.StringDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class UrlUtil {

    companion object {
        init {
            // Registers this class with the string decoder before any string is decoded.
            StringDecoder.register(UrlUtil::class.java, 802)
        }
    }

    fun buildUrlWithQuery(
        uriString: String,
        queryString: String?,
        audioCodecs: Set<String>,
        queryParams: MutableMap<String, String>
    ): String {
        val originalUri: Uri = Uri.parse(uriString)
        val builder: Uri.Builder = originalUri.buildUpon()

        // A key the URL already carries is skipped here and again when the final query is built,
        // so the URL's own value wins, including for the fixed defaults.
        queryParams.filter { entry -> originalUri.getQueryParameter(entry.key) == null }
            .forEach { entry ->
                builder.appendQueryParameter(
                    entry.key,
                    entry.value
                )
            }
        // These writes overwrite any value the caller's map already held under the same keys.
        addFirstDefaultParam(queryParams)
        addSecondDefaultParam(queryParams)
        addThirdDefaultParam(queryParams)
        addAudioCodecs(audioCodecs, queryParams)
        // This replaces the query on the builder, parameters appended above included: the URL's
        // own query comes first, then queryString, then the entries of queryParams whose key the
        // URL does not already carry.
        builder.encodedQuery(
            (listOfNotNull(originalUri.encodedQuery, queryString) + queryParams.entries
                .filter { (key, _) -> originalUri.getQueryParameter(key) == null }
                .map { (key, value) ->
                    "${
                        URLEncoder.encode(key, StandardCharsets.UTF_8.name())
                    }=${URLEncoder.encode(value, StandardCharsets.UTF_8.name())}"
                }).joinToString(StringDecoder.decode(40167))
        )
        // The query holds queryString exactly as passed, while map keys and values went through
        // URLEncoder, which writes a space as a plus sign.
        return builder.build().toString()
    }

    private fun addAudioCodecs(
        audioCodecs: Set<String>,
        queryParams: MutableMap<String, String>
    ) {
        // An empty set adds no entry and leaves any codec value already in the map. Otherwise the
        // codecs are joined in the set's iteration order.
        if (audioCodecs.isNotEmpty()) {
            val codecs: String = audioCodecs.joinToString(separator = StringDecoder.decode(40156))
            queryParams[StringDecoder.decode(40157)] =
                codecs
        }
    }

    private fun addFirstDefaultParam(queryParams: MutableMap<String, String>) {
        queryParams[StringDecoder.decode(40158)] = StringDecoder.decode(40159)
    }

    private fun addSecondDefaultParam(queryParams: MutableMap<String, String>) {
        queryParams[StringDecoder.decode(40160)] = StringDecoder.decode(40161)
    }

    private fun addThirdDefaultParam(queryParams: MutableMap<String, String>) {
        queryParams[StringDecoder.decode(40162)] = StringDecoder.decode(40163)
    }
}
