/*
 * Fixed-code addon error; message is the exception's message, or null.
 */
package app.errors

import strings.StringDecoder

data class AddonLoadingError(val addonLoadingName: String, val exception: Throwable? = null)
        : AddonError(code = StringDecoder.decode(4886), addonName = addonLoadingName, exception?.message)
