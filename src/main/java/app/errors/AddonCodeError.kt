/*
 * Addon error with a code defaulting to a decoded string.
 */
package app.errors

import strings.StringDecoder

data class AddonCodeError(override val code: String = StringDecoder.decode(4901))
        : AddonError(code = code)
