package app.compat.view

import strings.StringDecoder

object StringConstants {
    /**
     * These fields stay null until the init block below has run.
     */
    private val endpointKey: String? = null
    private val clientKey: String? = null
    private val apiKey: String? = null

    // Fills the fields above at class initialization.
    init {
        StringDecoder.a(StringConstants::class.java, 331)
    }
}
