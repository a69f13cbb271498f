/*
 * Wraps an Int as a value class with two instances, Touch holding 0 and Keyboard holding 1.
 * toString gives each of them its own decoded string, and any other value gets a third.
 */
package input

import strings.StringDecoder

@JvmInline
value class InputMode private constructor(
    private val value: Int
) {
    override fun toString(): String = when (this) {
        Touch -> StringDecoder.a(34123)
        Keyboard -> StringDecoder.a(34124)
        else -> StringDecoder.a(34125)
    }

    companion object {
        val Touch: InputMode = InputMode(0)

        val Keyboard: InputMode = InputMode(1)

        init {
            // register this class with the string decoder
            StringDecoder.a(InputMode::class.java, 855)
        }
    }
}
