package com.sky.core.player.sdk.util

import android.net.Uri
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Utility for building URLs that preserve existing query parameters.
 */
class UrlUtil(val di: DI) {
    /**
     * Builds a URL by merging provided query parameters with existing
     * parameters in the original URL.
     *
     * Existing parameters always take precedence over provided defaults.
     *
     * @param uriString Base URI string.
     * @param queryParams Parameters to append if not already present.
     * @param queryParamsBlock Optional hook for final builder mutation.
     */
    fun buildUrl(
        uriString: String,
        queryParams: Map<String, String>,
        queryParamsBlock: Uri.Builder.() -> Unit = {},
    ): String {
        // Parsing happens once, so the same Uri is used both to check existing keys and to start
        // the builder.
        val uri: Uri = resolveUri(uriString)
        val uriBuilder = uri.buildUpon()

        // Keys already in the original query are dropped, so an existing value always wins over
        // the supplied default.
        val filteredQueryParams = queryParams.filterKeys { paramName -> uri.getQueryParameter(paramName) == null }

        filteredQueryParams.forEach { (key, value) -> uriBuilder.appendQueryParameter(key, value) }

        // Runs last, so the block sees the merged parameters.
        uriBuilder.apply(queryParamsBlock)

        return uriBuilder.build().toString()
    }

    /**
     * Resolves a [Uri] for the given string through the DI container.
     */
    fun resolveUri(url: String): Uri {
        // The container builds the Uri from a tagged binding with the string as argument, so that
        // binding decides the parsing.
        return di.direct.instance<String, Uri>(tag = cl.i_2.a(10652), arg = url)
    }
}
