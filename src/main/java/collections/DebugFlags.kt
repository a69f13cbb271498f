/*
 * Holds private constant debug settings and registers the class with StringDecoder on first use.
 */
package collections

import strings.StringDecoder

object DebugFlags {
    private const val LEVEL = 0

    private const val ENABLED = false

    private const val VERBOSE = false

    private val LABEL: kotlin.String? = null

    init {
        StringDecoder.register(DebugFlags::class.java, 375)
    }
}
