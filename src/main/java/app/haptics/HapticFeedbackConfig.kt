/*
 * Holds the two fixed integer codes that identify the primary and secondary haptic feedback kinds.
 */
package app.haptics

internal object HapticFeedbackConfig {
    private val primaryFeedbackValue = 0
    private val secondaryFeedbackValue = 9

    fun getPrimaryFeedbackValue(): Int {
        return primaryFeedbackValue
    }

    fun getSecondaryFeedbackValue(): Int {
        return secondaryFeedbackValue
    }
}
