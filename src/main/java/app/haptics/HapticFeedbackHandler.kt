package app.haptics

/**
 * Performs haptic feedback of a given type.
 */
internal interface HapticFeedbackHandler {
    fun perform(hapticFeedbackType: HapticFeedbackType)
}
