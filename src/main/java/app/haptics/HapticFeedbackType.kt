/*
 * Wraps a raw integer as a haptic feedback kind; the private constructor means outside code only
 * gets the primary and secondary codes from the shared config, through getValues.
 */
package app.haptics

import strings.StringDecoder

@JvmInline
value class HapticFeedbackType private constructor(val value: Int) {

    override fun toString(): String {
        // Any value other than the two config codes falls to the else branch and gets its own
        // decoded label.
        return when (value) {
            getPrimaryType() -> StringDecoder.decode(17820)
            getSecondaryType() -> StringDecoder.decode(17821)
            else -> StringDecoder.decode(17822)
        }
    }

    companion object {

        fun getPrimaryType(): Int {
            return HapticFeedbackConfig.getPrimaryFeedbackValue()
        }

        fun getSecondaryType(): Int {
            return HapticFeedbackConfig.getSecondaryFeedbackValue()
        }

        fun getValues(): List<HapticFeedbackType> {
            return listOf(
                HapticFeedbackType(getPrimaryType()),
                HapticFeedbackType(getSecondaryType())
            )
        }
    }
}
