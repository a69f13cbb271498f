package image.fetch

import coil3.C_2
import coil3.D_2
import coil3.request.o_2
import strings.StringDecoder
import java.io.File

/** Handles [File]s. */
class FileFetcher : Fetcher<File, C_2> {

    /**
     * Uses only the file's path string, together with a decoded constant.
     */
    override fun fetch(data: File, options: o_2): C_2 = D_2.b(StringDecoder.decode(32024), null, data.path)

}
