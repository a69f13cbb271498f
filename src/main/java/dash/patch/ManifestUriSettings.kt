/*
 * Holds a trim flag, true by default, and a resolver that maps a Uri and a Boolean to a Uri;
 * toString prints both fields.
 */
package dash.patch

import android.net.Uri
import strings.StringDecoder

data class ManifestUriSettings(
    val trimToTimeShiftBufferDepth: Boolean = true,
    val uriResolver: (Uri, Boolean) -> Uri
) {
    override fun toString(): String =
        StringBuilder(StringDecoder.a(15747)).append(trimToTimeShiftBufferDepth).append(StringDecoder.a(15748))
            .append(uriResolver).append(')').toString()
}
