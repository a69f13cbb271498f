package ads3

import com.sky.core.player.addon.common.internal.util.isValidUrl

/**
 * Data class representing the Open Measurement SDK (OM SDK) verification.
 *
 * @property vendor The vendor of the verification.
 * @property javaScriptResourceUrl The URL to the JavaScript resource for verification.
 * @property verificationParams The parameters for verification.
 */
data class OmidVerification (
    var vendor: String? = null,
    var javaScriptResourceUrl: String? = null,
    var verificationParams: String? = null,
) {
    /**
     * Needs a non-empty vendor and a URL that passes isValidUrl. verificationParams is never
     * checked, and the var fields can change the result after construction.
     */
    fun isValid() = !vendor.isNullOrEmpty() && isValidUrl(javaScriptResourceUrl)
}
