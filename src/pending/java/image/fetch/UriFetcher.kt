package image.fetch

import android.net.Uri
import coil3.C_2
import coil3.E_2
import coil3.request.o_2

/** Handles [Uri]s. */
class UriFetcher : Fetcher<Uri, C_2> {
    /**
     * Passes the Uri straight through, so this never returns null.
     */
    override fun fetch(data: Uri, options: o_2): C_2 = E_2.b(data)

}
