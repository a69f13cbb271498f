/*
 * Same shape as AddonCodeError, with a different decoded default code.
 */
package app.errors

import strings.StringDecoder

data class AddonCodeErrorAlt(override val code: String = StringDecoder.decode(5104))
        : AddonError(code = code)
