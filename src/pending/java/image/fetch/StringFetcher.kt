package image.fetch

import coil3.C_2
import coil3.D_2
import coil3.request.o_2

/** Handles [String]s. */
class StringFetcher : Fetcher<String, C_2> {

    /**
     * The string is passed on unchanged, so this never returns null.
     */
    override fun fetch(data: String, options: o_2): C_2 = D_2.k(data)
}
