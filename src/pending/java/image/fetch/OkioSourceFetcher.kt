package image.fetch

import coil3.C_2
import coil3.D_2
import coil3.request.o_2
import okio.S_2
import strings.StringDecoder

/** Handles okio [S_2] values. */
class OkioSourceFetcher : Fetcher<S_2, C_2> {

    /**
     * The source is passed on only as its interpolated string form.
     */
    override fun fetch(data: S_2, options: o_2): C_2 = D_2.b(StringDecoder.decode(31889), null, """$data""")


}
