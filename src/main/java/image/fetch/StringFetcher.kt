/*
 * Parses the string unchanged into a Coil Uri and never returns null.
 */
package image.fetch

import coil3.Uri
import coil3.toUri
import coil3.request.Options

/** Handles [String]s. */
class StringFetcher : Fetcher<String, Uri> {

    override fun fetch(data: String, options: Options): Uri = data.toUri()
}
