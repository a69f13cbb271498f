/*
 * Maps a File to a Coil Uri from its path and a decoded string.
 */
package image.fetch

import coil3.Uri
import coil3.request.Options
import strings.StringDecoder
import java.io.File

/** Handles [File]s. */
class FileFetcher : Fetcher<File, Uri> {

    override fun fetch(data: File, options: Options): Uri = Uri(StringDecoder.decode(32024), null, data.path)

}
