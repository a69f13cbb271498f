/*
 * Splits a URL string into host, path, query and queryPrefix once, at construction, using fixed
 * separators. Each later part depends on the earlier ones, so no host means no path, query or
 * queryPrefix. appendQuery builds a new instance, which parses again.
 */
package com.sky.core.player.addon.common.internal.util

import com.sky.core.player.addon.common.InternalAddonApi

@InternalAddonApi
public data class UrlComponents(
    val url: String,
) {

    val host: String? = url
        .takeIf { it.contains(cl.i_2.a(9145)) }
        ?.takeIf { it.substringAfter(cl.i_2.a(9145)).isNotEmpty() }
        ?.substringBefore(cl.i_2.a(9145))
        ?.takeIf(String::isNotEmpty)

    val path: String? = url
        .takeIf { host != null }
        ?.substringAfter(cl.i_2.a(9145))
        ?.substringBefore(cl.i_2.a(9147))
        ?.substringBefore(cl.i_2.a(9146))

    /**
     * Takes the text after the path in url, then between the query separators.
     */
    val query: String? = path
        ?.let { url.substringAfter(it) }
        ?.substringAfter(cl.i_2.a(9146))
        ?.substringBefore(cl.i_2.a(9147))

    val queryPrefix: String? = url
        .takeIf { it.contains(cl.i_2.a(9147)) && path != null }
        ?.substringAfter(cl.i_2.a(9147))

    /**
     * Chooses the joiner: '?' when queryPrefix is null (always so without a host), nothing when it
     * is empty, '&' otherwise.
     */
    fun appendQuery(
        queryString: String,
    ): UrlComponents = when {
        queryString.isEmpty() -> this

        queryPrefix == null -> UrlComponents("$url?$queryString")
        queryPrefix.isEmpty() -> UrlComponents("$url$queryString")
        else -> UrlComponents("$url&$queryString")
    }

}
