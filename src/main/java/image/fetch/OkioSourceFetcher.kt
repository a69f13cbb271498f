/*
 * Maps an okio Path to a Coil Uri from its string form and a decoded string.
 */
package image.fetch

import coil3.Uri
import coil3.request.Options
import okio.Path
import strings.StringDecoder

/** Handles okio [Path] values. */
class OkioSourceFetcher : Fetcher<Path, Uri> {

    override fun fetch(data: Path, options: Options): Uri = Uri(StringDecoder.decode(31889), null, """$data""")


}
