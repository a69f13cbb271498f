/*
 * Converts an Android Uri to a Coil Uri through toCoilUri and never returns null.
 */
package image.fetch

import android.net.Uri
import coil3.toCoilUri
import coil3.request.Options

/** Handles [Uri]s. */
class UriFetcher : Fetcher<Uri, coil3.Uri> {
    override fun fetch(data: Uri, options: Options): coil3.Uri = data.toCoilUri()

}
